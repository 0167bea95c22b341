/*
 * Shows one entry's code, source text and internal string, and lets the user grade it and add
 * feedback before handing both to the presenter. initView reads the code from the intent and
 * starts the lookup. onStringRetrieved takes the looked-up source string and either fills the
 * texts or disables the submit button.
 */
package net.garrimex.go2global.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import net.garrimex.go2global.R;
import net.garrimex.go2global.base.ui.BaseActivity;
import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.common.IntentValues;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.logic.presenter.EvaluatePresenter;
import net.garrimex.go2global.ui.widgets.G2GRatingBar;

/**
 * Screen for rating one string entry, identified by the IntentValues.EVALUATE_CODE extra. It shows the
 * entry's source text next to what getStringInternal returns for the same code.
 */
public class EvaluateActivity extends BaseActivity<EvaluatePresenter> {

    private G2GRatingBar mRatingBar;
    private TextView mTvCode;
    private TextView mTvSource;
    private TextView mTvTarget;
    private EditText mEtFeedback;
    private AppCompatButton mBtnSubmit;

    /**
     * Set once in initView from the intent extra, and null when the extra is absent.
     */
    private String evaluateCode;

    @Override
    public int getLayoutId() {
        return R.layout.act_evaluate;
    }

    @Override
    public void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("反馈建议");
        mRatingBar = findViewById(R.id.rating_bar);
        mEtFeedback = findViewById(R.id.et_feedback);
        mTvCode = findViewById(R.id.tv_code);
        mTvSource = findViewById(R.id.tv_source);
        mTvTarget = findViewById(R.id.tv_target);
        mBtnSubmit = findViewById(R.id.btn_submit);
        evaluateCode = getIntent().getStringExtra(IntentValues.EVALUATE_CODE);
        // The lookup is started before the debug check, so in a debug build the texts are still
        // filled even though submitting stays off.
        mPresenter.getStringByCode(evaluateCode);
        // In a debug build, submitting stays disabled whatever the lookup returns.
        if (Const.BUILD_TYPE_DEBUG.equals(Const.BUILD_TYPE)) {
            forbiddenSubmit("Debug 模式下不支持该功能");
        }
    }

    @Override
    public boolean isApplyPendingTransition() {
        return true;
    }

    public void submitFeedback(View view) {
        // The feedback is trimmed, so input made only of whitespace is sent as an empty string.
        mPresenter.submitEvaluation(evaluateCode, mRatingBar.getSelectGrade(), mEtFeedback.getText().toString().trim());
        // The toast and finish run right after the call, without waiting for
        // onEvaluationSubmitted.
        Toast.makeText(mContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onEvaluationSubmitted() {

    }

    public void onStringRetrieved(String stringBySourceCode) {
        mTvCode.setText(evaluateCode);
        // A null or empty result means there is no entry for this code, so the button is disabled
        // and its label replaced.
        if (TextUtils.isEmpty(stringBySourceCode)) {
            mBtnSubmit.setEnabled(false);
            mBtnSubmit.setAlpha(0.5f);
            forbiddenSubmit("没有对应的词条");
        } else {
            mTvSource.setText(stringBySourceCode);
            // The target text comes from getStringInternal for the same code, not from the lookup
            // result.
            mTvTarget.setText(Go2GlobalCore.getInstance().getStringInternal(evaluateCode));
        }
    }

    /**
     * Disables the button and dims it to half opacity, showing the reason as its label.
     */
    private void forbiddenSubmit(String text) {
        mBtnSubmit.setText(text);
        mBtnSubmit.setEnabled(false);
        mBtnSubmit.setAlpha(0.5f);
    }

}
