/*
 * Draws the confirm bar under the artist picker: a thin divider over a full-width button whose
 * look comes from the constructor values and from the two State holders it reads while composing.
 * A click asks the view model to save the selection for userId and hands it a lambda that moves on
 * to generating_daily_mix. The caller builds an instance and invokes it in the same expression, so
 * every recomposition of the caller passes fresh canConfirm and userId values.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

/**
 * Bottom bar with the confirm button that saves the selected artists.
 */
internal class SelectArtistsBottomBar(
    private val canConfirm: Boolean,
    private val userId: Long,
    private val viewModel: SelectArtistsViewModel,
    private val navController: NavController,
    private val isSaving: State<Boolean>,
    private val selectedIds: State<Set<Long>>,
) {
    @Composable
    operator fun invoke() {
        // Remembered so recompositions reuse one lambda until userId, viewModel or navController
        // change.
        val onSaveClick: () -> Unit = remember(userId, viewModel, navController) {
            {
                // A non-positive user id does nothing on click; the button is also disabled then.
                if (userId > 0) {
                    viewModel.saveSelection(userId) {
                        // Navigation runs only from the save callback.
                        navController.navigate("generating_daily_mix") {
                            // Inclusive pop removes select_artists from the back stack, so going
                            // back never returns here.
                            popUpTo("select_artists") { inclusive = true }
                        }
                    }
                }
            }
        }
        Column {
            Divider(thickness = 1.dp, color = Color(0x14FFFFFF))
            // All three conditions must hold. For example, 12 picks, no save running and userId 42
            // enable the button, while 12 picks with userId 0 keep it disabled. A disabled button
            // paints disabledContainerColor, so during a save it shows the dark color even when
            // canConfirm is true.
            Button(
                onClick = onSaveClick,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(56.dp),
                enabled = canConfirm && !isSaving.value && userId > 0,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (canConfirm) AppColors.primary else Color(0xFF1F2937),
                    disabledContainerColor = Color(0xFF1F2937),
                ),
            ) {
                // While saving, a spinner replaces the label.
                if (isSaving.value) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.Black)
                } else {
                    // Example: 10 picks read Confirmer (10) in black on the primary container, and
                    // 9 picks read Choisir au moins 10 artistes in white on the dark one.
                    Text(
                        if (canConfirm) {
                            "Confirmer (${selectedIds.value.size})"
                        } else {
                            "Choisir au moins 10 artistes"
                        },
                        color = if (canConfirm) Color.Black else Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
