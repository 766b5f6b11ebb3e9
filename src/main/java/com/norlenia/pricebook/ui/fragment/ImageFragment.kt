/*
 * Shows one picture fitted into R.id.iv_pic. newInstance only constructs the fragment, so the
 * argument must be set before the fragment is added; onViewCreated then reads it once the view
 * exists.
 */
package com.norlenia.pricebook.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.norlenia.pricebook.R
import com.norlenia.pricebook.utils.GlideUtil

/**
 * One picture, whole and centred. The caller puts its URL in the arguments under "pic".
 */
class ImageFragment : Fragment() {

    companion object {
        fun newInstance(): ImageFragment {
            return ImageFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs for every new view, so a page whose view is destroyed and recreated loads its
        // picture again; with no arguments the URL passed is null.
        GlideUtil.LoadFitImage(context, arguments?.getString("pic"), view.findViewById<ImageView>(R.id.iv_pic))
    }
}
