package com.ixlarel.postermaker.kotlin.design.viewmodel

/** The main page before and after its data is loaded. */
enum class MainPageState { Initial, Loaded }
