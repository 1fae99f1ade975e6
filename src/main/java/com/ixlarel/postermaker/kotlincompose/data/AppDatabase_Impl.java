/*
 * Implements the Room database for five tables: CATEGORY_MASTER, TEMPLATE_MASTER, TEMPLATES,
 * COMPONENT_INFO and TEXT_INFO. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops and checks those tables. On open, the delegate stores the connection in the superclass and
 * starts change tracking. The five DAO getters each build their implementation once and hand back
 * the same object afterwards. clearAllTables empties every table in one transaction. The same five
 * table names appear in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means editing each
 * of them.
 */
package com.ixlarel.postermaker.kotlincompose.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.CategoryMasterDao;
import dao.CategoryMasterDaoImpl;
import dao.ComponentInfoDao;
import dao.ComponentInfoDaoImpl;
import dao.TemplateInfoDao;
import dao.TemplateInfoDaoImpl;
import dao.TemplateMasterDao;
import dao.TemplateMasterDaoImpl;
import dao.TextInfoDao;
import dao.TextInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts as null and is set once by its getter. Volatile lets the lock-free read
   * in the getter see a fully built instance that another thread published inside the synchronized
   * block.
   */
  private volatile CategoryMasterDao _categoryMasterDao;

  private volatile TemplateMasterDao _templateMasterDao;

  private volatile TemplateInfoDao _templateInfoDao;

  private volatile ComponentInfoDao _componentInfoDao;

  private volatile TextInfoDao _textInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) gives the schema version. The first hash string passed at the end must equal the
    // one inserted into room_master_table in createAllTables, because the helper compares the
    // stored value with it on each open. The second string is the legacy hash the helper also
    // accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so inserting a row with a null value in any field fails.
        // AUTOINCREMENT makes SQLite hand out ids larger than any id used before, so an id freed
        // by a delete is not given out again. Column spellings such as LAST_MODIFED must stay
        // exactly as written, because onValidateSchema compares names character for character.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CATEGORY_MASTER` (`CATEGORY_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CATEGORY_NAME` TEXT NOT NULL, `SEQUENCE` INTEGER NOT NULL, `TEMPLATE_COUNTS` INTEGER NOT NULL, `SKU` TEXT NOT NULL, `LAST_MODIFED` TEXT NOT NULL, `IS_LAST_MODIFED_CHANGED` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEMPLATE_MASTER` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CATEGORY_NAME` TEXT NOT NULL, `SERVER_TEMPLATE_ID` INTEGER NOT NULL, `SERVER_THUMB_URL` TEXT NOT NULL, `SEQUENCE` INTEGER NOT NULL, `LOCAL_TEMPLATE_ID` INTEGER NOT NULL, `LOCAL_THUMB_URL` TEXT NOT NULL, `RATIO` TEXT NOT NULL, `IS_PREMIUM` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEMPLATES` (`TEMPLATE_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `THUMB_URI` TEXT NOT NULL, `FRAME_NAME` TEXT NOT NULL, `RATIO` TEXT NOT NULL, `PROFILE_TYPE` TEXT NOT NULL, `SEEK_VALUE` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `TEMP_PATH` TEXT NOT NULL, `TEMP_COLOR` TEXT NOT NULL, `OVERLAY_NAME` TEXT NOT NULL, `OVERLAY_OPACITY` INTEGER NOT NULL, `OVERLAY_BLUR` INTEGER NOT NULL, `SERVER_PATH` TEXT NOT NULL, `IS_IMAGE_ENCRYPTED` INTEGER NOT NULL)");
        // TEMPLATE_ID here, and in TEXT_INFO, is a plain integer with no foreign key. The schema
        // therefore neither checks that the template exists nor removes these rows when a
        // TEMPLATES row is deleted. Any cleanup has to be done by the code that deletes templates.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `COMPONENT_INFO` (`COMP_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TEMPLATE_ID` INTEGER NOT NULL, `POS_X` REAL NOT NULL, `POS_Y` REAL NOT NULL, `WIDHT` REAL NOT NULL, `HEIGHT` REAL NOT NULL, `ROTATION` REAL NOT NULL, `Y_ROTATION` REAL NOT NULL, `RES_ID` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `ORDER_` INTEGER NOT NULL, `STC_COLOR` INTEGER NOT NULL, `STC_OPACITY` INTEGER NOT NULL, `XROTATEPROG` INTEGER NOT NULL, `YROTATEPROG` INTEGER NOT NULL, `ZROTATEPROG` INTEGER NOT NULL, `STC_SCALE` INTEGER NOT NULL, `STKR_PATH` TEXT NOT NULL, `COLORTYPE` TEXT NOT NULL, `STC_HUE` INTEGER NOT NULL, `FIELD_ONE` INTEGER NOT NULL, `FIELD_TWO` TEXT NOT NULL, `FIELD_THREE` TEXT NOT NULL, `FIELD_FOUR` TEXT NOT NULL, `SERVER_PATH` TEXT NOT NULL, `IS_IMAGE_ENCRYPTED` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEXT_INFO` (`TEXT_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TEMPLATE_ID` INTEGER NOT NULL, `TEXT` TEXT NOT NULL, `FONT_NAME` TEXT NOT NULL, `TEXT_COLOR` INTEGER NOT NULL, `TEXT_ALPHA` INTEGER NOT NULL, `SHADOW_COLOR` INTEGER NOT NULL, `SHADOW_PROG` INTEGER NOT NULL, `BG_DRAWABLE` TEXT NOT NULL, `BG_COLOR` INTEGER NOT NULL, `BG_ALPHA` INTEGER NOT NULL, `POS_X` REAL NOT NULL, `POS_Y` REAL NOT NULL, `WIDHT` REAL NOT NULL, `HEIGHT` REAL NOT NULL, `ROTATION` REAL NOT NULL, `TYPE` TEXT NOT NULL, `ORDER_` INTEGER NOT NULL, `XROTATEPROG` INTEGER NOT NULL, `YROTATEPROG` INTEGER NOT NULL, `ZROTATEPROG` INTEGER NOT NULL, `CURVEPROG` INTEGER NOT NULL, `FIELD_ONE` INTEGER NOT NULL, `FIELD_TWO` TEXT NOT NULL, `FIELD_THREE` TEXT NOT NULL, `FIELD_FOUR` TEXT NOT NULL)");
        // This bookkeeping table is not one of the five entity tables, so dropAllTables and
        // clearAllTables leave it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed primary key keeps a single row, so running this again
        // overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f1dc07512203828fc1cc6298aa8f2522')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CATEGORY_MASTER`");
        _db.execSQL("DROP TABLE IF EXISTS `TEMPLATE_MASTER`");
        _db.execSQL("DROP TABLE IF EXISTS `TEMPLATES`");
        _db.execSQL("DROP TABLE IF EXISTS `COMPONENT_INFO`");
        _db.execSQL("DROP TABLE IF EXISTS `TEXT_INFO`");
        // Indexed loop over the list with the size read once. Every callback is called in
        // registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The handle is stored before internalInitInvalidationTracker and before the user
        // callbacks run. That way the superclass, the tracker setup and callback code all work
        // with this same open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, here 7. The capacities of the other tables
        // (9, 14, 26 and 26) follow the same rule. Changing a table's columns means updating
        // both its CREATE statement and this block.
        final HashMap<String, TableInfo.Column> _columnsCATEGORYMASTER = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, notNull, primary key position and default value.
        // Position 1 marks the only key column, 0 marks a non-key column, and null means no
        // default, matching the CREATE statement, which declares none.
        _columnsCATEGORYMASTER.put("CATEGORY_ID", new TableInfo.Column("CATEGORY_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("CATEGORY_NAME", new TableInfo.Column("CATEGORY_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("SEQUENCE", new TableInfo.Column("SEQUENCE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("TEMPLATE_COUNTS", new TableInfo.Column("TEMPLATE_COUNTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("SKU", new TableInfo.Column("SKU", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("LAST_MODIFED", new TableInfo.Column("LAST_MODIFED", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCATEGORYMASTER.put("IS_LAST_MODIFED_CHANGED", new TableInfo.Column("IS_LAST_MODIFED_CHANGED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so the real table must also have no foreign keys and no indices. An
        // index added to the CREATE statement but not declared here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCATEGORYMASTER = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCATEGORYMASTER = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCATEGORYMASTER = new TableInfo("CATEGORY_MASTER", _columnsCATEGORYMASTER, _foreignKeysCATEGORYMASTER, _indicesCATEGORYMASTER);
        final TableInfo _existingCATEGORYMASTER = TableInfo.read(_db, "CATEGORY_MASTER");
        // Equality covers the table name, every column definition, the foreign keys and the
        // indices. A table that is missing or has an extra or retyped column is reported here.
        if (!_infoCATEGORYMASTER.equals(_existingCATEGORYMASTER)) {
          return new RoomOpenHelper.ValidationResult(false, "CATEGORY_MASTER(com.ixlarel.postermaker.kotlincompose.data.model.CategoryMasterModel).\n"
                  + " Expected:\n" + _infoCATEGORYMASTER + "\n"
                  + " Found:\n" + _existingCATEGORYMASTER);
        }
        // Same pattern for TEMPLATE_MASTER, whose key column is ID rather than a name ending in
        // _ID.
        final HashMap<String, TableInfo.Column> _columnsTEMPLATEMASTER = new HashMap<String, TableInfo.Column>(9);
        _columnsTEMPLATEMASTER.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("CATEGORY_NAME", new TableInfo.Column("CATEGORY_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("SERVER_TEMPLATE_ID", new TableInfo.Column("SERVER_TEMPLATE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("SERVER_THUMB_URL", new TableInfo.Column("SERVER_THUMB_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("SEQUENCE", new TableInfo.Column("SEQUENCE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("LOCAL_TEMPLATE_ID", new TableInfo.Column("LOCAL_TEMPLATE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("LOCAL_THUMB_URL", new TableInfo.Column("LOCAL_THUMB_URL", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("RATIO", new TableInfo.Column("RATIO", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATEMASTER.put("IS_PREMIUM", new TableInfo.Column("IS_PREMIUM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEMPLATEMASTER = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEMPLATEMASTER = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEMPLATEMASTER = new TableInfo("TEMPLATE_MASTER", _columnsTEMPLATEMASTER, _foreignKeysTEMPLATEMASTER, _indicesTEMPLATEMASTER);
        final TableInfo _existingTEMPLATEMASTER = TableInfo.read(_db, "TEMPLATE_MASTER");
        if (!_infoTEMPLATEMASTER.equals(_existingTEMPLATEMASTER)) {
          return new RoomOpenHelper.ValidationResult(false, "TEMPLATE_MASTER(com.ixlarel.postermaker.kotlincompose.data.model.TemplateMasterModel).\n"
                  + " Expected:\n" + _infoTEMPLATEMASTER + "\n"
                  + " Found:\n" + _existingTEMPLATEMASTER);
        }
        // TEMPLATES is checked against TemplateInfoModel, as the error message below shows, not
        // against a model named after the table.
        final HashMap<String, TableInfo.Column> _columnsTEMPLATES = new HashMap<String, TableInfo.Column>(14);
        _columnsTEMPLATES.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("THUMB_URI", new TableInfo.Column("THUMB_URI", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("FRAME_NAME", new TableInfo.Column("FRAME_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("RATIO", new TableInfo.Column("RATIO", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("PROFILE_TYPE", new TableInfo.Column("PROFILE_TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("SEEK_VALUE", new TableInfo.Column("SEEK_VALUE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMP_PATH", new TableInfo.Column("TEMP_PATH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("TEMP_COLOR", new TableInfo.Column("TEMP_COLOR", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("OVERLAY_NAME", new TableInfo.Column("OVERLAY_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("OVERLAY_OPACITY", new TableInfo.Column("OVERLAY_OPACITY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("OVERLAY_BLUR", new TableInfo.Column("OVERLAY_BLUR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("SERVER_PATH", new TableInfo.Column("SERVER_PATH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEMPLATES.put("IS_IMAGE_ENCRYPTED", new TableInfo.Column("IS_IMAGE_ENCRYPTED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEMPLATES = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEMPLATES = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEMPLATES = new TableInfo("TEMPLATES", _columnsTEMPLATES, _foreignKeysTEMPLATES, _indicesTEMPLATES);
        final TableInfo _existingTEMPLATES = TableInfo.read(_db, "TEMPLATES");
        if (!_infoTEMPLATES.equals(_existingTEMPLATES)) {
          return new RoomOpenHelper.ValidationResult(false, "TEMPLATES(com.ixlarel.postermaker.kotlincompose.data.model.TemplateInfoModel).\n"
                  + " Expected:\n" + _infoTEMPLATES + "\n"
                  + " Found:\n" + _existingTEMPLATES);
        }
        // Checks COMPONENT_INFO: COMP_ID is the key and TEMPLATE_ID is an ordinary column with no
        // constraint.
        final HashMap<String, TableInfo.Column> _columnsCOMPONENTINFO = new HashMap<String, TableInfo.Column>(26);
        _columnsCOMPONENTINFO.put("COMP_ID", new TableInfo.Column("COMP_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("POS_X", new TableInfo.Column("POS_X", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("POS_Y", new TableInfo.Column("POS_Y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("WIDHT", new TableInfo.Column("WIDHT", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("HEIGHT", new TableInfo.Column("HEIGHT", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("ROTATION", new TableInfo.Column("ROTATION", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("Y_ROTATION", new TableInfo.Column("Y_ROTATION", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("RES_ID", new TableInfo.Column("RES_ID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("ORDER_", new TableInfo.Column("ORDER_", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("STC_COLOR", new TableInfo.Column("STC_COLOR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("STC_OPACITY", new TableInfo.Column("STC_OPACITY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("XROTATEPROG", new TableInfo.Column("XROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("YROTATEPROG", new TableInfo.Column("YROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("ZROTATEPROG", new TableInfo.Column("ZROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("STC_SCALE", new TableInfo.Column("STC_SCALE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("STKR_PATH", new TableInfo.Column("STKR_PATH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("COLORTYPE", new TableInfo.Column("COLORTYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("STC_HUE", new TableInfo.Column("STC_HUE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("FIELD_ONE", new TableInfo.Column("FIELD_ONE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("FIELD_TWO", new TableInfo.Column("FIELD_TWO", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("FIELD_THREE", new TableInfo.Column("FIELD_THREE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("FIELD_FOUR", new TableInfo.Column("FIELD_FOUR", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("SERVER_PATH", new TableInfo.Column("SERVER_PATH", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCOMPONENTINFO.put("IS_IMAGE_ENCRYPTED", new TableInfo.Column("IS_IMAGE_ENCRYPTED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCOMPONENTINFO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCOMPONENTINFO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCOMPONENTINFO = new TableInfo("COMPONENT_INFO", _columnsCOMPONENTINFO, _foreignKeysCOMPONENTINFO, _indicesCOMPONENTINFO);
        final TableInfo _existingCOMPONENTINFO = TableInfo.read(_db, "COMPONENT_INFO");
        if (!_infoCOMPONENTINFO.equals(_existingCOMPONENTINFO)) {
          return new RoomOpenHelper.ValidationResult(false, "COMPONENT_INFO(com.ixlarel.postermaker.kotlincompose.data.model.ComponentInfoModel).\n"
                  + " Expected:\n" + _infoCOMPONENTINFO + "\n"
                  + " Found:\n" + _existingCOMPONENTINFO);
        }
        // Checks TEXT_INFO: TEXT_ID is the key and TEMPLATE_ID is an ordinary column with no
        // constraint.
        final HashMap<String, TableInfo.Column> _columnsTEXTINFO = new HashMap<String, TableInfo.Column>(26);
        _columnsTEXTINFO.put("TEXT_ID", new TableInfo.Column("TEXT_ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("TEXT", new TableInfo.Column("TEXT", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("FONT_NAME", new TableInfo.Column("FONT_NAME", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("TEXT_COLOR", new TableInfo.Column("TEXT_COLOR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("TEXT_ALPHA", new TableInfo.Column("TEXT_ALPHA", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("SHADOW_COLOR", new TableInfo.Column("SHADOW_COLOR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("SHADOW_PROG", new TableInfo.Column("SHADOW_PROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("BG_DRAWABLE", new TableInfo.Column("BG_DRAWABLE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("BG_COLOR", new TableInfo.Column("BG_COLOR", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("BG_ALPHA", new TableInfo.Column("BG_ALPHA", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("POS_X", new TableInfo.Column("POS_X", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("POS_Y", new TableInfo.Column("POS_Y", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("WIDHT", new TableInfo.Column("WIDHT", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("HEIGHT", new TableInfo.Column("HEIGHT", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("ROTATION", new TableInfo.Column("ROTATION", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("ORDER_", new TableInfo.Column("ORDER_", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("XROTATEPROG", new TableInfo.Column("XROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("YROTATEPROG", new TableInfo.Column("YROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("ZROTATEPROG", new TableInfo.Column("ZROTATEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("CURVEPROG", new TableInfo.Column("CURVEPROG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("FIELD_ONE", new TableInfo.Column("FIELD_ONE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("FIELD_TWO", new TableInfo.Column("FIELD_TWO", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("FIELD_THREE", new TableInfo.Column("FIELD_THREE", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTEXTINFO.put("FIELD_FOUR", new TableInfo.Column("FIELD_FOUR", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTEXTINFO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTEXTINFO = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTEXTINFO = new TableInfo("TEXT_INFO", _columnsTEXTINFO, _foreignKeysTEXTINFO, _indicesTEXTINFO);
        final TableInfo _existingTEXTINFO = TableInfo.read(_db, "TEXT_INFO");
        if (!_infoTEXTINFO.equals(_existingTEXTINFO)) {
          return new RoomOpenHelper.ValidationResult(false, "TEXT_INFO(com.ixlarel.postermaker.kotlincompose.data.model.TextInfoModel).\n"
                  + " Expected:\n" + _infoTEXTINFO + "\n"
                  + " Found:\n" + _existingTEXTINFO);
        }
        // Reached only after all five comparisons pass. A null message goes with a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f1dc07512203828fc1cc6298aa8f2522", "0e2c5754b135cd1b42c831ba4c15149a");
    // The database file name, the app context and the RoomOpenHelper callback above are bundled
    // into the configuration. Every open of this database then goes through that callback for
    // creation, validation and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the DatabaseConfiguration, so the actual SQLite binding is chosen by
    // whoever built that configuration, not here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table here has a shadow table and no view is declared.
    // Observers therefore map one to one onto the five real tables listed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these table names can be observed for changes. A new table left out of this list would
    // produce no invalidation notifications.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CATEGORY_MASTER","TEMPLATE_MASTER","TEMPLATES","COMPONENT_INFO","TEXT_INFO");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries,
    // because the deletes and the VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All five deletes share one transaction. If any execSQL throws, setTransactionSuccessful is
    // never reached and endTransaction rolls back every delete, so the tables are never left
    // partly cleared.
    try {
      super.beginTransaction();
      // DELETE removes rows but keeps the AUTOINCREMENT counters, so ids after clearing continue
      // above the highest id used before.
      _db.execSQL("DELETE FROM `CATEGORY_MASTER`");
      _db.execSQL("DELETE FROM `TEMPLATE_MASTER`");
      _db.execSQL("DELETE FROM `TEMPLATES`");
      _db.execSQL("DELETE FROM `COMPONENT_INFO`");
      _db.execSQL("DELETE FROM `TEXT_INFO`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete because it sits in finally. A FULL checkpoint copies
      // write-ahead-log pages into the main database file, and the returned cursor is closed at
      // once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If this call was nested in an outer transaction
      // that is still open, the file is left uncompacted instead of throwing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports. The superclass
    // uses this map to match those requirements against the converters supplied when the database
    // is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CategoryMasterDao.class, CategoryMasterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TemplateMasterDao.class, TemplateMasterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TemplateInfoDao.class, TemplateInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ComponentInfoDao.class, ComponentInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TextInfoDao.class, TextInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so no auto-migration specs are expected from the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Yields an empty fixed-size list: this schema defines no automatic migrations.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public CategoryMasterDao categoryDao() {
    // Fast path: once the DAO exists it is returned without taking the lock. On the first call the
    // lock on this is taken and the field is checked again, so two threads racing here still
    // create only one CategoryMasterDaoImpl. The other four getters follow the same steps for
    // their own field.
    if (_categoryMasterDao != null) {
      return _categoryMasterDao;
    } else {
      synchronized(this) {
        if(_categoryMasterDao == null) {
          _categoryMasterDao = new CategoryMasterDaoImpl(this);
        }
        // Returns inside the lock so the caller gets the instance this thread either created or
        // found already set by another thread.
        return _categoryMasterDao;
      }
    }
  }

  @Override
  public TemplateMasterDao templateDao() {
    // Same double-checked creation as categoryDao, guarding _templateMasterDao.
    if (_templateMasterDao != null) {
      return _templateMasterDao;
    } else {
      synchronized(this) {
        if(_templateMasterDao == null) {
          _templateMasterDao = new TemplateMasterDaoImpl(this);
        }
        return _templateMasterDao;
      }
    }
  }

  @Override
  public TemplateInfoDao templateInfoDao() {
    // Same double-checked creation, guarding _templateInfoDao. All DAO getters share the lock on
    // this, so creating one DAO briefly blocks first-time creation of the others.
    if (_templateInfoDao != null) {
      return _templateInfoDao;
    } else {
      synchronized(this) {
        if(_templateInfoDao == null) {
          _templateInfoDao = new TemplateInfoDaoImpl(this);
        }
        return _templateInfoDao;
      }
    }
  }

  @Override
  public ComponentInfoDao componentInfoDao() {
    // Same double-checked creation, guarding _componentInfoDao. Each implementation receives this
    // database in its constructor.
    if (_componentInfoDao != null) {
      return _componentInfoDao;
    } else {
      synchronized(this) {
        if(_componentInfoDao == null) {
          _componentInfoDao = new ComponentInfoDaoImpl(this);
        }
        return _componentInfoDao;
      }
    }
  }

  @Override
  public TextInfoDao textInfoDao() {
    // Same double-checked creation, guarding _textInfoDao. After the first call it always returns
    // the same TextInfoDaoImpl for this database instance.
    if (_textInfoDao != null) {
      return _textInfoDao;
    } else {
      synchronized(this) {
        if(_textInfoDao == null) {
          _textInfoDao = new TextInfoDaoImpl(this);
        }
        return _textInfoDao;
      }
    }
  }
}
