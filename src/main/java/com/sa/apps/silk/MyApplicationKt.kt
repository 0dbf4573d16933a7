package com.sa.apps.silk

const val USER_DEFAULT_PASSWORD = "quickblox"
