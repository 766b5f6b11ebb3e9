/*
 * A quantity stepper that inflates item_add_decrease. The plus and minus icons step the num field,
 * write it into the EditText and report it through the listener, while a value typed and confirmed
 * with the keyboard's Done action is reported through etChange. num starts at 1, and the minus
 * button never takes it below 1. A listener must be set before the user taps either icon or
 * presses Done, because every callback is invoked without a null check.
 */
package com.norlenia.pricebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenia.pricebook.R;
import com.norlenia.pricebook.utils.KeyboardChangeListener;
import com.norlenia.pricebook.utils.LogUtil;

public class AddSubView extends RelativeLayout implements View.OnClickListener {
    private ImageView ivAdd;
    private ImageView ivSubtract;
    private EditText etNum;
    private int num = 1;
    private AddSubView.OnAddSubClickListener listener;
    private  Activity mActivity;
    public void setmActivity(Activity mactivity){
        this.mActivity = mactivity;
    }

    /**
     * 加减数量回调
     */
    public interface OnAddSubClickListener {
        void subtract(int num);

        void add(int num);
        void etChange(int num);
    }

    public void setOnAddSubClickListener(AddSubView.OnAddSubClickListener listener) {
        this.listener = listener;
    }

    public AddSubView(Context context) {
        this(context, null);
    }

    public AddSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.item_add_decrease, this);
        ivAdd = findViewById(R.id.iv_add);
        ivSubtract = findViewById(R.id.iv_subtract);
        etNum = findViewById(R.id.et_num);
        //设置点击事件
        ivAdd.setOnClickListener(this);
        ivSubtract.setOnClickListener(this);
        //为商品数量编辑框添加监听
        etNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty text or exactly "0" becomes 1, and any other text is parsed, so ""
                    // gives 1 and "7" gives 7.
                    num = (v.getText().toString().equals("")) || (v.getText().toString().equals("0")) ? 1 : Integer.parseInt(v.getText().toString());
                    // Only "0" is written back as "1"; an empty field stays empty, yet etChange
                    // below still receives 1.
                    if (v.getText().toString().equals("0")) {
                        etNum.setText("1");
                    }
                    listener.etChange((etNum.getText().toString().equals("")) ? 1 :Integer.parseInt(etNum.getText().toString()));
                    // Returning false leaves the Done action unconsumed, so the system's default
                    // handling still runs.
                    return false;
                }
                return false;
            }
        });
        if (mActivity!=null){
            LogUtil.e("---","132453");
            KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(mActivity);
            keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
                @Override
                public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                    etNum.setCursorVisible(isShow);
                    if (isShow) {
                        etNum.requestFocus();
                    }
                }
            });
        }

    }

    /**
     * 设置商品数量
     */
    public void setNum(int num) {
        etNum.setText(num + "");
        // Keeping num in step with the text makes the next plus or minus tap count from the new
        // value.
        this.num = num;
    }

    /**
     * 或取商品数量
     */
    public int getNum() {
        // Reads the EditText rather than num, so it also sees digits that were typed but not yet
        // confirmed with Done.
        return Integer.parseInt(etNum.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                num++;
                etNum.setText(num + "");
                // Moves the cursor after the last digit of the new value.
                etNum.setSelection(etNum.length());
                listener.add(num);
                break;
            case R.id.iv_subtract:
                // At 1 the tap is ignored and subtract is not called.
                if (num > 1) {
                    num--;
                    etNum.setText(num + "");
                    etNum.setSelection(etNum.length());
                    listener.subtract(num);
                }
                break;
        }
    }
}
