/*
 * Drives the login screen: on open it may show a first-run agreement dialog, skips straight to
 * ClassifyActivity when isLogin() reports true, and otherwise pre-fills the last account saved
 * after a successful login. The login button checks in turn that the username and password are not
 * empty and that the agreement box is ticked, then userLogin posts the credentials and stores the
 * returned profile. The agreement checkbox is shared by the row click, the dialog buttons and the
 * login check. Span-built texts open AgreementActivity, whose "title" extra picks the document to
 * show.
 */
package com.norlenia.pricebook.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.gyf.immersionbar.ImmersionBar
import com.norlenia.pricebook.Constant
import com.norlenia.pricebook.R
import com.norlenia.pricebook.base.BaseActivity
import com.norlenia.pricebook.utils.BaseXUtils
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Reused request body for userLogin; it is cleared first on every call so fields from an
     * earlier attempt never carry over.
     */
    private val map=HashMap<String,Any>()
    /**
     * First-run dialog kept as a field so its own button listeners, set before it is created, can
     * dismiss it when clicked.
     */
    private var informDialog: AlertDialog? = null

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always fall into the hint branch.
     */
    private var exitTime = (0L)

    override fun setLayoutId(): Int {
        return R.layout.loginactivity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.color_ffffff)
                .navigationBarDarkIcon(true)
                .keyboardEnable(true)
                .init()
    }

    override fun initView() {
        super.initView()
        val cb_agree = findViewById<CheckBox>(R.id.cb_agree)
        cb_agree.isChecked = sh!!.isAgree()

        // initDialog runs before the isLogin() branch below, so it is reached even when the screen
        // then forwards to ClassifyActivity.
        if (sh!!.isFirst()){
            initDialog()
        }

        // A logged-in session leaves this screen at once; finish() removes it from the back stack.
        if(sh!!.isLogin()) {
            startActivity(Intent(this@LoginActivity,ClassifyActivity::class.java))
            finish()
        }else{
            // The account saved under "accountNumber" by a successful userLogin is put back in the
            // field, and setSelection moves the cursor to its end.
            if (sh!!.getStringParam("accountNumber")!=""){
                val et_username = findViewById<EditText>(R.id.et_username)
                et_username.setText(sh!!.getStringParam("accountNumber"))
                et_username.setSelection(et_username.text.toString().length)
            }
        }

    }

    override fun initData() {
        super.initData()
    }

    override fun setListener() {
        super.setListener()

        // The whole row toggles the box; the change listener below then writes the new state
        // through putAgreement.
        findViewById<LinearLayout>(R.id.ll_agree).setOnClickListener {
            val cb_agree = findViewById<CheckBox>(R.id.cb_agree)
            cb_agree.isChecked = !cb_agree.isChecked
        }
        // Fires only when the checked state actually changes, including the changes made by the
        // first-run dialog buttons.
        findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener { _, isChecked ->
            sh!!.putAgreement("isAgree", (isChecked))
        }

        findViewById<RelativeLayout>(R.id.rl_login).setOnClickListener {

            // Checks run in order and the first failure shows its toast and returns; only an empty
            // length is rejected, so whitespace-only input passes on to userLogin.
            val et_username = findViewById<EditText>(R.id.et_username)
            var usernameLength = et_username.text.toString().length
            if (usernameLength == 0){
                toast!!.showLongToast(this,"账号不能为空")
                return@setOnClickListener
            }

            val et_password = findViewById<EditText>(R.id.et_password)
            var passwordLength = et_password.text.toString().length
            if (passwordLength == 0){
                toast!!.showLongToast(this,"密码不能为空")
                return@setOnClickListener
            }

            val cb_agree = findViewById<CheckBox>(R.id.cb_agree)
            if(!cb_agree.isChecked){
                toast!!.showLongToast(this,"请勾选同意示例商城用户协议和隐私政策")
                return@setOnClickListener
            }
            userLogin()
        }


        // Offsets are fixed for this 13-character text: 0 to 6 covers the first bracketed title, 6
        // to 7 is the joining character coloured #333333, and 7 to 13 covers the second title.
        val ssb = SpannableStringBuilder()
        ssb.append("《隐私政策》和《用户协议》")

        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(v: View) {
                startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","隐私政策"))
            }
        }
        ssb.setSpan(clickableSpan1,0,6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(v: View) {
                startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","用户协议"))
            }
        }
        ssb.setSpan(clickableSpan2,7,13,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#333333"))
        ssb.setSpan(foregroundColorSpan,6,7,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        findViewById<TextView>(R.id.tv_to_privacy_policy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_to_privacy_policy).text = ssb
        findViewById<TextView>(R.id.tv_to_privacy_policy).setOnClickListener {

        }

        findViewById<TextView>(R.id.tv_to_user_agreement).setOnClickListener {
            startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","用户协议"))
        }

        // Span ranges are found from the brackets: indexOf gives 5, so the first link covers 5 to
        // 11; lastIndexOf gives 12, so the second covers 12 to 18, the end of this 18-character
        // string.
        val str = "阅读并同意《用户协议》与《隐私政策》"
        val ssb_ = SpannableStringBuilder()
        ssb_.append(str)
        val indexOf1 = str.indexOf("《")
        ssb_.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","用户协议"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds);
                ds.color = resources.getColor(R.color.colorPrimary);

                // 去掉文本颜色的下方划线
                ds.isUnderlineText = false;
            }
        }, indexOf1, indexOf1 + 6, 0);

        val lastIndexOf = str.lastIndexOf("《");
        ssb_.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","隐私政策"))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds);
                ds.color = resources.getColor(R.color.colorPrimary);
                // 去掉文本颜色的下方划线
                ds.isUnderlineText = false;
            }
        }, lastIndexOf, lastIndexOf+6, 0);


        findViewById<TextView>(R.id.tv_agree).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agree).setText(ssb_, TextView.BufferType.SPANNABLE)
        // Shows a plain notice with one confirm button; an AlertDialog button closes the dialog
        // after its empty handler runs.
        findViewById<TextView>(R.id.tv_apply_account).setOnClickListener {
            val informDialog = AlertDialog.Builder(this)
                    .setMessage("新用户注册，请联系您的专属顾问，或联系示例商城官方客服电话400-000-0000进行开通")
                    .setPositiveButton("确认"){_,_ ->

                    }
                    .create()
            informDialog.show()
            informDialog.setCancelable(true)
        }

    }

    /**
     * Inflates the custom privacy layout. The two link texts open AgreementActivity with the
     * matching title, while the decline and accept buttons set the login checkbox to false or true
     * before dismissing.
     */
    private fun initDialog(){
        val builder = AlertDialog.Builder(this)
        val inflate = View.inflate(this, R.layout.dialog_privacy_policy, null)
        val tvNotUser = inflate.findViewById<TextView>(R.id.tv_not_user)
        val tvAgree = inflate.findViewById<TextView>(R.id.tv_agree_user)
        val tvPrivacyPolicy = inflate.findViewById<TextView>(R.id.tv_privacy_policy)
        val tvUserAgreement = inflate.findViewById<TextView>(R.id.tv_user_agreement)
        tvPrivacyPolicy.setOnClickListener {
            startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","隐私政策"))
        }
        tvUserAgreement.setOnClickListener {
            startActivity(Intent(this@LoginActivity,AgreementActivity::class.java).putExtra("title","用户协议"))
        }
        tvNotUser.setOnClickListener {
            findViewById<CheckBox>(R.id.cb_agree).isChecked = false
            informDialog!!.dismiss()
        }
        tvAgree.setOnClickListener {
            findViewById<CheckBox>(R.id.cb_agree).isChecked = true
            informDialog!!.dismiss()
        }
        informDialog = builder.setView(inflate).create()
        informDialog!!.show()
        informDialog!!.setCancelable(true)
        val window = informDialog!!.window!!
        // The transparent window background leaves only the inflated layout visible, and the width
        // is fixed at 400dp converted to pixels, with the height wrapping the content.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        window.setLayout(Constant.dp2px(this,400f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        window.attributes = params
        // Writes false under the same "isFirst" name that initView checks before calling this
        // method.
        sh!!.putAgreement("isFirst",false)
    }

    /**
     * Sends username, password and type 0 to "Login/index". On status 1 it saves the typed account
     * and the returned profile fields, then opens ClassifyActivity and finishes; any other status
     * shows the server's error_description.
     */
    private fun userLogin(){
        map.clear()
        map["username"] = findViewById<EditText>(R.id.et_username).text
        map["password"] = findViewById<EditText>(R.id.et_password).text
        map["type"] = 0
        Log.e("lalala",map["username"].toString())
        BaseXUtils.post(this,"Login/index",map,object :BaseXUtils.GetDataCallback{
            override fun success(result: String) {
                val jsonObject = JSONObject(result)
                val status = jsonObject.getInt("status")
                if(1 == status){
                    val data = jsonObject.getJSONObject("data")
                    toast!!.showLongToast(this@LoginActivity,"登录成功")
                    sh!!.setLogin(true)
                    // Stores the typed account, not the server's username, so initView can refill
                    // the field on a later visit.
                    sh!!.putStringParam("accountNumber",findViewById<EditText>(R.id.et_username).text.toString())
                    sh!!.putStringParam("username",data.getString("username"))
                    sh!!.putStringParam("phone",data.getString("phone"))
                    sh!!.putStringParam("token",data.getString("token"))
                    sh!!.putStringParam("avatar",data.getString("avatar"))
                    sh!!.putIntParam("id",data.getInt("id"))
                    sh!!.putIntParam("auth",data.getInt("auth"))
                    sh!!.putIntParam("cart_num",data.getInt("cart_num"))
                    startActivity(Intent(this@LoginActivity,ClassifyActivity::class.java))
                    finish()
                }else{
                    val error_description = jsonObject.getString("error_description")
                    toast!!.showLongToast(this@LoginActivity,error_description)
                }
            }

            override fun failed(error: String) {
                Log.d("lalala",error)
                toast!!.showShortToast(this@LoginActivity,error)
            }
        },true)

    }

    /**
     * A back press more than 2000 ms after the last recorded one only shows the hint and records
     * the time; a second press within that window sends the user to the home screen and ends the
     * process. Returning true consumes the back key, and other keys go to the default handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast!!.showLongToast(this,"再按一次退出程序")
                exitTime = (System.currentTimeMillis())
            } else {
                val home = Intent(Intent.ACTION_MAIN)
                home.addCategory(Intent.CATEGORY_HOME)
                startActivity(home)
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
