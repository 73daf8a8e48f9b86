/*
 * Copies a picked image URI to a file, uploads it, and passes back the URL, setting the uploading
 * flag on before the work and off after.
 */
package com.music.teezerprime.ui.screens

import android.content.Context
import android.net.Uri
import com.music.teezerprime.utils.ImageUtils

internal suspend fun uploadPickedCover(
    uri: Uri,
    context: Context,
    setIsUploading: (Boolean) -> Unit,
    setUploadedCoverUrl: (String) -> Unit
) {
    setIsUploading(true)
    val file = ImageUtils.copyUriToFile(uri, context)
    if (file == null) { setIsUploading(false); return }
    val url = ImageUtils.uploadImage(file)
    // A null URL leaves the previously set cover unchanged.
    if (url != null) setUploadedCoverUrl(url)
    setIsUploading(false)
}
