/*
 * Maps each view slot declared by BaseCardView onto a view from the enlarged card binding; only
 * the thumbnail and its holder are left null.
 */
package com.quamerel.fei.common.cards

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.quamerel.fei.common.widgets.DataTextView
import com.quamerel.fei.databinding.ListItemCardEnlargedBinding

internal class EnlargedCardView(binding: ListItemCardEnlargedBinding) :
    BaseCardView(binding.root) {
    /**
     * This card provides no thumbnail views, so these two slots are null while every other slot
     * holds a binding view.
     */
    override val thumbnail: ImageView? = null
    override val thumbnailHolder: ConstraintLayout? = null
    override val content: ConstraintLayout = binding.content
    override val highlightBoarder: TextView = binding.highlightBoarder
    /**
     * The side highlight slot is filled by the binding's sideBoarder view.
     */
    override val sideHighlight: TextView = binding.sideBoarder
    override val kicker: TextView = binding.kicker
    override val body: ConstraintLayout = binding.body
    override val imageHolder: ConstraintLayout = binding.imageHolder
    override val imageView: ImageView = binding.mediaImageView
    override val videoPlayerOverlay: ImageView = binding.mediaVideoViewOverlay
    override val imageProgressBar: ProgressBar = binding.mediaProgressBar
    override val toolbar: ImageView = binding.toolbar
    override val headline: TextView = binding.headline
    override val headlineTopClickArea: TextView = binding.headlineTopClickArea
    override val headlineBottomClickArea: TextView = binding.headlineBottomClickArea
    override val comment: TextView = binding.comment
    /**
     * The save indicator comes from a view named for a thumbnail, though the thumbnail slot itself
     * stays null.
     */
    override val saveIndicator: ImageView = binding.thumbnailImageSaveIndicator
    override val metadataTextView: DataTextView = binding.metadataText
}
