package com.norlenia.pricebook.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.norlenia.pricebook.R
import com.norlenia.pricebook.adapter.PicPagerAdapter

/**
 * Pages through every picture of the list the caller puts in the arguments under "piclist", one
 * ImageFragment per picture.
 */
class ImageVpFragment : Fragment() {

    companion object {
        fun newInstance(): ImageVpFragment {
            return ImageVpFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_vp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pageList = ArrayList<Fragment>()
        arguments?.getStringArrayList("piclist")?.forEach { pic ->
            val imageFragment = ImageFragment.newInstance()
            val bundle = Bundle()
            bundle.putString("pic", pic)
            imageFragment.arguments = bundle
            pageList.add(imageFragment)
        }
        // The pages are children of this fragment, so they go with it.
        view.findViewById<ViewPager>(R.id.vp_pic).adapter = PicPagerAdapter(pageList, childFragmentManager)
    }
}
