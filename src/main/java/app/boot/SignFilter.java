package app.boot;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Request step: signs the wire parameters with the call's signer into the "x-sign" header and lets
 * the signer rewrite the URL (a null URL keeps it). A call without a signer goes unsigned; a signer
 * that gives no sign fails the call.
 */
public class SignFilter implements RequestFilter {

    @Override
    public String doBefore(MtopContext context) {
        BaseMtopSigner signer = context.signer;
        if (signer == null) {
            return MtopChainBase.CONTINUE;
        }
        signer.setConfig(context.config);
        HashMap<String, String> params = new HashMap<String, String>(context.protocolParams);
        String sign = signer.buildSignFromParams(params, context.config.appKey, context.appSecret);
        if (TextUtils.isEmpty(sign)) {
            return context.fail("SIGN_FAILED", signer.process(new BaseMtopSigner.ErrorResult(-1, "no sign")));
        }
        context.networkRequest.c.put("x-sign", sign);
        String url = signer.buildUrl(params, context.networkRequest.a);
        if (url != null) {
            context.networkRequest.a = url;
        }
        return MtopChainBase.CONTINUE;
    }
}
