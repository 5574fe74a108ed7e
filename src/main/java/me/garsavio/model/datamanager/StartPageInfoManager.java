/*
 * Fetches start-page ad info from the server, saves it as JSON through DataManager's file storage,
 * and queues downloads of ad images not yet on disk. getRemoteData sends the fetch through the
 * scheduler. Its success callback calls saveToFile and then downloadImages. downloadImages sends
 * one MediaDownloadOperation for each image whose local file is missing.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.ad.StartPageAd;
import me.garsavio.model.data.ad.StartPageAdInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetStartAdOperation;
import me.garsavio.model.network.weboperations.MediaDownloadOperation;

public class StartPageInfoManager extends DataManager<StartPageAdInfo> {
	private static StartPageInfoManager sStartPageInfoManager;

	public static StartPageInfoManager getInstance() {
		if (sStartPageInfoManager == null) {
			sStartPageInfoManager = new StartPageInfoManager();
		}
		return sStartPageInfoManager;
	}

	@Override
	protected StartPageAdInfo localDataFromString(String str) {
		// Parsing goes through StartPageAdInfo's JSON reader, and localDataToString writes the
		// matching JSON form back.
		return (StartPageAdInfo) new StartPageAdInfo().fromJSONString(str);
	}

	@Override
	protected String localDataToString(StartPageAdInfo data) {
		return data.toJSONObject().toString();
	}

	@Override
	public void getRemoteData(final Context context,
			OnGetRemoteDataListener listener) {
		GetStartAdOperation op = new GetStartAdOperation(
				new WebOperation.WebOperationCallback() {

					@Override
					public void operationExecutedSuccess(WebOperation operation,
							WebOperation.WebOperationRequestResult requestResult) {
						// A null result or null data is handed to the failure callback, which does
						// nothing, so the stored info stays as it was.
						if (requestResult != null
								&& requestResult.getData() != null) {
							StartPageAdInfo info = (StartPageAdInfo) requestResult
									.getData();
							saveToFile(info);
							downloadImages(context, info.startPageAds);
						} else {
							operationExecutedFailed(operation, null);
						}
					}

					@Override
					public void operationExecutedFailed(WebOperation operation,
							Exception exception) {
					}
				});
		this.getScheduler(context).sendOperation(op);
	}

	@Override
	protected String getDataFileName() {
		return "StartPageInfo";
	}

	public void downloadImages(Context context, ArrayList<StartPageAd> ads) {
		if (ads != null) {
			for (StartPageAd ad : ads) {
				// Ads without an image URL are skipped.
				if (!TextUtils.isEmpty(ad.image)) {
					// The local file name is derived from the image URL, so an image that is
					// already downloaded is not requested again on later fetches.
					File file = FileUtils.getImageFile(NetworkConfig
							.getLocalMediaFileName(ad.image));
					if (!file.exists()) {
						MediaDownloadOperation op = new MediaDownloadOperation(
								ad.image, file.getAbsolutePath(), -1, null);
						this.getScheduler(context).sendOperation(op);
					}
				}
			}
		}
	}
}
