/*
 * Shows a row of armorial images, one per non-zero id held by KeyApp, and dims those beyond the
 * attendance level stored in shared preferences. The drawables are loaded once, at construction.
 * Each bind reads "level_attendance" again, so a changed level shows once the list is rebound.
 */
package com.renvevan.uiapp.ui.expuser.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvevan.uiapp.R
import com.renvevan.uiapp.utils.KeyApp
import com.renvevan.uiapp.utils.SharePreferencesManager

class ArmorialAdapter(var context: Context) : RecyclerView.Adapter<ArmorialAdapter.ArmorialHolder>() {

    private val drawables = mutableListOf<Drawable>()

    init {
        try {
            // Ids equal to 0 are skipped, so adapter positions count only the non-zero ids. If any
            // lookup fails, the exception ends the loop and the list keeps only the drawables
            // added before it.
            KeyApp.getInstance().idArmorial.forEach { idDrawable ->
                if (idDrawable == 0) return@forEach
                drawables.add(ContextCompat.getDrawable(context, idDrawable) ?: throw NullPointerException())
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    class ArmorialHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imvArmorial = mView.findViewById<ImageView>(R.id.imvArmorial)
    }

    override fun getItemCount(): Int {
        return drawables.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArmorialHolder {
        return ArmorialHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_armorial, parent, false))
    }

    override fun onBindViewHolder(holder: ArmorialHolder, position: Int) {
        val drawable = drawables[position]
        // Defaults to 0 when the key was never written, so every image then takes the dimmed
        // branch.
        val levelsuner = SharePreferencesManager.getInstance().getValue("level_attendance", 0)
        holder.imvArmorial.setImageDrawable(drawable)
        // Positions are zero-based. With level 3, positions 0 to 2 take the first branch and
        // position 3 onward is set to 0.3.
        if (position + 1 <= levelsuner) {
            holder.imvArmorial.alpha = 50f
        } else {
            holder.imvArmorial.alpha = 0.3f
        }
    }
}
