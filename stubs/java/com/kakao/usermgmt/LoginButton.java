package com.kakao.usermgmt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.Session;

/**
 * Stand-in for the Kakao login button (no registry serves it; sign-in services are not rebuilt):
 * a button whose click signs in at once, opening the current Session.
 */
public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session.getCurrentSession().open();
            }
        });
    }
}
