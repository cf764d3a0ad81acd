/*
 * Sends an id and alias to the server through sendAlias and reports the outcome to an optional
 * OnResultListener. A null result gives 400 with "fail", status 200 gives 200 with "success", and
 * any other status is passed through with "fail".
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.zendatro.API.CSSResult;

import java.util.HashMap;

import utils.interfaces.OnResultListener;

/**
 *
 * 更新 推送别名后台任务
 *
 *
 */
public class UpdateRelationAsync extends
        AsyncTask<String, Void, CSSResult<Integer, String>> {

    private Context context;
    private OnResultListener resultListener;
    private HashMap<String, String> dict;

    public UpdateRelationAsync(Context context, String id, String alias, OnResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        // Built once in the constructor; the "id" and "alias" keys are what sendAlias receives.
        this.dict = new HashMap<>();
        dict.put("id", id);
        dict.put("alias", alias);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... arg0) {

        return HttpUtils.newInstance(context).sendAlias(dict);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {

        // Checked first, because getStatus is called on the result below.
        if(result == null){
            if(resultListener != null){
                resultListener.onResult(400, "fail");
            }
            return;
        }

        if(resultListener != null){
            if (200 == result.getStatus()){
                resultListener.onResult(200, "success");
            } else {
                resultListener.onResult(result.getStatus(), "fail");
            }
        }
    }

}
