/*
 * Stand-in for the app's native ad view, which would load a Google Mobile Ads native ad
 * (play-services-ads, not served by the registry) for adUnitId. It shows a plain placeholder
 * marked "Ad" where the ad goes; callers show it only to users who are not premium.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.music.teezerprime.constants.AppColors

@Composable
fun NativeAdComponent(adUnitId: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(80.dp)
            .background(AppColors.SurfaceVariant, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text("Ad", color = AppColors.TextSecondary, fontSize = 14.sp)
    }
}
