/*
 * Defines the app's Room database of categories, templates, components, texts and template info,
 * and hands out one shared instance. The first getDatabase call fetches the PosterStore and then
 * builds the database with a callback. When Room first creates the database file, that callback
 * copies the user templates it can fetch from the PosterStore into the new tables and then seeds
 * three category rows.
 */
package com.ixlarel.postermaker.kotlincompose.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import c2.ContentMapper
import dao.CategoryMasterDao
import dao.ComponentInfoDao
import dao.TemplateInfoDao
import dao.TemplateMasterDao
import dao.TextInfoDao
import e2.CategoryMaster
import com.fennotro.demo.view.ComponentInfo
import com.ixlarel.postermaker.create.TemplateInfo
import e2.TemplateMaster
import com.fennotro.textmodule.TextInfo
import r1.PosterStore
import java.io.File

@Database(
    entities = [CategoryMaster::class, TemplateMaster::class, ComponentInfo::class, TextInfo::class, TemplateInfo::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun categoryDao(): CategoryMasterDao
    abstract fun templateDao(): TemplateMasterDao
    abstract fun componentInfoDao(): ComponentInfoDao
    abstract fun textInfoDao(): TextInfoDao
    abstract fun templateInfoDao(): TemplateInfoDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Set by getDatabase before the builder runs, which is what lets prepopulateCallback read
         * the older data; while it is null, every ?. call on it skips the copy.
         */
        private var store: PosterStore? = null

        private val prepopulateCallback = object : RoomDatabase.Callback() {
            // Room calls this only when the database file is first created, not on later opens, so
            // these rows are seeded only into a new file.
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Copy the user's templates from the existing PosterStore database, if its file is present.
                val dbPath = store?.getDbPath()
                if (dbPath != null && File(dbPath).exists()) {
                    // A listed template whose getTemplate result is null is skipped whole: no
                    // template, component, text or master row is written for it.
                    val userTemplates = store?.getUserTemplates("USER")?.toList()
                    userTemplates?.forEach {
                        val fetchedTemplate = store?.getTemplate(it.id)
                        if (fetchedTemplate != null) {
                            // The template row must go in first, because its returned row id is
                            // the key that the sticker and text rows (TEMPLATE_ID) and the master
                            // row (LOCAL_TEMPLATE_ID) point to.
                            val templateID =
                                db.insert("TEMPLATES", SQLiteDatabase.CONFLICT_NONE, ContentMapper.toTemplateValues(fetchedTemplate))
                            val stickers: List<ComponentInfo>? =
                                store?.getComponents(it.id, "STICKER")?.toList()
                            val texts: List<TextInfo>? = store?.getTexts(it.id)?.toList()

                            stickers?.forEach { sticker ->
                                val values = ContentMapper.toComponentValues(sticker)
                                values.put("TEMPLATE_ID", templateID)
                                db.insert("COMPONENT_INFO", SQLiteDatabase.CONFLICT_NONE, values)
                            }

                            texts?.forEach { text ->
                                val values = ContentMapper.toTextValues(text)
                                values.put("TEMPLATE_ID", templateID)
                                db.insert("TEXT_INFO", SQLiteDatabase.CONFLICT_NONE, values)
                            }
                            // The master row is built from the listing entry, not from the fetched
                            // template, and is linked to the new local row.
                            val values = ContentMapper.toTemplateMasterValues(it)
                            values.put("LOCAL_TEMPLATE_ID", templateID)
                            db.insert("TEMPLATE_MASTER", SQLiteDatabase.CONFLICT_NONE, values)
                        }
                    }
                }
                // These category rows are inserted on every creation, whether or not any templates
                // were copied; only FREESTYLE gets SEQUENCE -1 and an empty SKU.
                db.execSQL(
                    "INSERT INTO CATEGORY_MASTER('CATEGORY_NAME','SEQUENCE','TEMPLATE_COUNTS', 'SKU', 'LAST_MODIFED', 'IS_LAST_MODIFED_CHANGED') VALUES(?,?,?,?,?,?)",
                    arrayOf("FREESTYLE", -1, 19, "", "2000-01-11 23:36:29", false)
                )
                db.execSQL(
                    "INSERT INTO CATEGORY_MASTER('CATEGORY_NAME','SEQUENCE','TEMPLATE_COUNTS', 'SKU', 'LAST_MODIFED', 'IS_LAST_MODIFED_CHANGED') VALUES(?,?,?,?,?,?)",
                    arrayOf(
                        "FRIDAY",
                        0,
                        45,
                        "com.ixlarel.postermaker.blackfridaydesigns",
                        "2000-01-11 23:36:29",
                        false
                    )
                )
                db.execSQL(
                    "INSERT INTO CATEGORY_MASTER('CATEGORY_NAME','SEQUENCE','TEMPLATE_COUNTS', 'SKU', 'LAST_MODIFED', 'IS_LAST_MODIFED_CHANGED') VALUES(?,?,?,?,?,?)",
                    arrayOf(
                        "SPORTS",
                        0,
                        20,
                        "com.ixlarel.postermaker.sportsdesigns",
                        "2000-01-11 23:36:29",
                        false
                    )
                )
            }
        }

        /**
         * The fast path returns the existing instance without locking; otherwise the store is
         * fetched first, so it is in place before the callback runs.
         */
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: run {
                store = PosterStore.getInstance(context)

                // INSTANCE is checked again inside the lock, so two first callers share one
                // database.
                synchronized(this) {
                    // applicationContext keeps the singleton from holding on to an activity passed
                    // in as context.
                    INSTANCE ?: Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "POSTERMAKER_DB_RD"
                    ).addCallback(prepopulateCallback).build().apply {
                        INSTANCE = this
                    }
                }
            }
        }
    }
}
