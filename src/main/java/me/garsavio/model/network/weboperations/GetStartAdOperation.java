/*
 * Fetches start-page ad information. Instead of overriding the parser, it gives the base class an
 * empty StartPageAdInfo through prepareResultObject to fill from the reply.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.ad.StartPageAdInfo;

public class GetStartAdOperation extends WebGetOperation{

    public GetStartAdOperation(WebOperationCallback callback) {
        super(callback);
     }

    @Override
    public String buildUrlQuery() {
        return "/ad/pre_get_start_page_ads/?app=0";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new StartPageAdInfo();
    }
}
