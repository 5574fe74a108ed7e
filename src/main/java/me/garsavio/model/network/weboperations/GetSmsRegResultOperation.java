/*
 * Fetches the result of a quick SMS registration by handing SimpleOperation a ready-made URL and
 * SmsRegResult as the type to parse into.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.model.data.SmsRegResult;
import me.garsavio.model.network.WebOperation;

public class GetSmsRegResultOperation extends SimpleOperation {

    public GetSmsRegResultOperation(String token, String smsSentNumber,
            WebOperation.WebOperationCallback webOperationCallback) {
        // Token "t1" and number "10" give "/api/v4/register/quick/t1/?number=10".
        super(String.format("/api/v4/register/quick/%s/?number=%s", token, smsSentNumber), SmsRegResult.class, webOperationCallback);
    }
    
    
}
