/*
 * Backs the string feedback screen with two JSON POST requests. The first fetches the current text
 * for a string code and shows it in the view; the second sends the user's star score and feedback
 * for that code. Only the success callbacks are handled here.
 */
package net.garrimex.go2global.logic.presenter;

import android.content.Context;

import com.google.gson.JsonObject;

import net.garrimex.go2global.base.mvp.AbsPresenter;
import net.garrimex.go2global.base.mvp.IRepository;
import net.garrimex.go2global.base.net.GarriMexRequest;
import net.garrimex.go2global.base.net.callback.ReqCallback;
import net.garrimex.go2global.common.API;
import net.garrimex.go2global.common.Const;
import net.garrimex.go2global.data.model.EvaluateEntity;
import net.garrimex.go2global.init.Go2GlobalCore;
import net.garrimex.go2global.ui.activity.EvaluateActivity;

public class EvaluatePresenter extends AbsPresenter<EvaluateActivity, IRepository> {

    public EvaluatePresenter(Context context) {
        super(context);
    }


    public void getStringByCode(String code) {

        JsonObject params = new JsonObject();
        params.addProperty("code", code);

        // If the request succeeds with a null entity, the view gets an empty string instead of a
        // failing getStringContent call.
        GarriMexRequest.getInstance().requestPostByJson(API.FIND_STRING_BY_CODE_URL, params, new ReqCallback<EvaluateEntity>() {
            @Override
            public void onReqSuccess(EvaluateEntity result) {
                mView.onStringRetrieved(result != null ? result.getStringContent() : "");
            }
        });
    }


    public void submitEvaluation(String code, int score, String feedback) {

        JsonObject params = new JsonObject();

        params.addProperty("targetLanguage", Const.TARGET_LAN);

        params.addProperty("stringId", code);
        // The submitted text is the translation cached in the core, not the text fetched by
        // getStringByCode; before init it is an empty string.
        params.addProperty("stringContent", Go2GlobalCore.getInstance().getStringInternal(code));

        params.addProperty("star", score);
        params.addProperty("feedbackContent", feedback);

        GarriMexRequest.getInstance().requestPostByJson(API.EVALUATE_STRING_URL, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // The response body is not read; any success just tells the view the submission
                // finished.
                mView.onEvaluationSubmitted();
            }
        });

    }


}
