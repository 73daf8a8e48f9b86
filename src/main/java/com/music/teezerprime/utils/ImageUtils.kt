package com.music.teezerprime.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import com.music.teezerprime.constants.ServerSettings
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

object ImageUtils {
    
    /**
     * Create a 2x2 grid image from up to 4 image URLs
     * @param imageUrls List of image URLs to combine
     * @param context Context used for the cache directory
     * @return File containing the combined image, or null if failed
     */
    suspend fun createGridImage(imageUrls: List<String>, context: Context): File? = withContext(Dispatchers.IO) {
        try {
            // Download all images into bitmaps
            val bitmaps = mutableListOf<Bitmap>()
            
            // Only the first four URLs are used. Any beyond that are ignored, and fewer than four
            // leave slots that are filled further down.
            for (url in imageUrls.take(4)) {
                try {
                    val inputStream = URL(url).openStream()
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    // A null decode throws here and is caught below, so an undecodable image is
                    // skipped instead of aborting the whole grid.
                    bitmaps.add(bitmap!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            // If no URL produced an image, no file is written and the caller gets null.
            if (bitmaps.isEmpty()) return@withContext null
            
            // Fill remaining slots with empty bitmaps if needed
            while (bitmaps.size < 4) {
                // Placeholders are already 500x500, the cell size. For example, two downloaded
                // images plus two dark placeholders fill the bottom row.
                val emptyBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
                emptyBitmap.eraseColor(android.graphics.Color.parseColor("#1A1A1A"))
                bitmaps.add(emptyBitmap)
            }
            
            // Resize all to same size
            val size = 500
            // Scaling ignores the aspect ratio, so each image is stretched to a square cell.
            val resizedBitmaps = bitmaps.map { 
                Bitmap.createScaledBitmap(it, size, size, true)
            }
            
            // Create 2x2 grid (1000x1000)
            val gridBitmap = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(gridBitmap)
            
            // Index 0 goes top-left, 1 top-right, 2 bottom-left and 3 bottom-right. Each column or
            // row is offset by 500 px.
            canvas.drawBitmap(resizedBitmaps[0], 0f, 0f, null)
            canvas.drawBitmap(resizedBitmaps[1], size.toFloat(), 0f, null)
            canvas.drawBitmap(resizedBitmaps[2], 0f, size.toFloat(), null)
            canvas.drawBitmap(resizedBitmaps[3], size.toFloat(), size.toFloat(), null)
            
            // Save to file
            val file = File(context.cacheDir, "playlist_cover_${System.currentTimeMillis()}.jpg")
            // The grid must be compressed to the file before the bitmaps are recycled below,
            // because recycled bitmaps have no pixels left to write.
            FileOutputStream(file).use { out ->
                gridBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            
            // Clean up
            bitmaps.forEach { it.recycle() }
            resizedBitmaps.forEach { it.recycle() }
            gridBitmap.recycle()
            
            file
        } catch (e: Exception) {
            // Any failure while building or writing the grid returns null instead of throwing.
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Upload image to server using OkHttp multipart
     * @param file The image file to upload
     * @param uploadUrl The endpoint URL
     * @return Trimmed response body, or null if failed
     */
    suspend fun uploadImage(
        file: File,
        uploadUrl: String = "https://api.musicapp.example/upload_image.php"
    ): String? = withContext(Dispatchers.IO) {
        try {
            val client = OkHttpClient()
            
            // This sends a single form part named "file", which carries the file's own name and is
            // sent as image/jpeg.
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "file",
                    file.name,
                    file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                )
                .build()
            
            val request = Request.Builder()
                .url(ServerSettings.url(uploadUrl))
                .post(requestBody)
                .build()
            
            val response = client.newCall(request).execute()
            // A non-2xx status gives null, the same as a network failure. A successful body is
            // trimmed of surrounding whitespace.
            val responseBody = response.use { if (it.isSuccessful) it.body?.string()?.trim() else null }
            
            responseBody
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * Copy URI to file in cache directory
     */
    suspend fun copyUriToFile(uri: Uri, context: Context): File? = withContext(Dispatchers.IO) {
        try {
            // When the resolver returns no stream, null is returned before any cache file is
            // created.
            val inputStream = context.contentResolver.openInputStream(uri) ?: return@withContext null
            // The timestamp gives each copy its own name. The name always ends in .jpg, whatever
            // the source format is.
            val file = File(context.cacheDir, "selected_image_${System.currentTimeMillis()}.jpg")
            
            inputStream.use { input ->
                FileOutputStream(file).use { out ->
                    input.copyTo(out)
                }
            }
            
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
