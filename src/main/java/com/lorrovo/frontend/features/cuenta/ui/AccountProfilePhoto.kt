package com.lorrovo.frontend.features.cuenta.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes the profile's local photo file; null without a path or when the file is not an image. */
fun loadLocalAccountProfilePhoto(profile: AccountProfile): Bitmap? =
    profile.photoPath?.let(BitmapFactory::decodeFile)
