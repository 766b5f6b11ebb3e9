/*
 * Screen that loads its layout and gives the logo container a two-color normal background through
 * that layout's helper object.
 */
package com.norlenia.pricebook

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ruffian.library.widget.RRelativeLayout

class Main2Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // 设置颜色数组
        val colors = intArrayOf(
                Color.parseColor("#ff6343"),
                Color.parseColor("#ffffff"))
        // 通过对象setter方式传递参数逐一进行初始化
        val logoBg: RRelativeLayout = findViewById(R.id.rl_logo_bg)
        // The helper receives the colors in array order; changing the array changes the
        // normal-state background.
        val helper = logoBg.helper
        helper.setBackgroundColorNormalArray(colors)
    }
}
