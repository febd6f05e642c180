/*
 * Checks for a client upgrade by sending the channel, client system, user agent and version. It
 * reads one "upgrade" element into a DownloadInfo and into the status string, which callers read
 * after the reply is handled.
 */
package com.selnovia.wxhks.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import com.selnovia.common.session.AppSession;
import download.info.DownloadInfo;

public class UpgradeRequest extends XmlRequest {

	DownloadInfo upgradeInfo = new DownloadInfo();

	/**
	 * Upgrade status of the reply's "upgrade" element: 0 none, 1 optional, 2 forced.
	 */
	public String status = "0";
	
	@Override
	protected void writeBody(XmlSerializer xml) throws IOException {
		super.writeBody(xml);
		
		xml.attribute(null,"ch_id", AppSession.getInstance().getChannelId());
		xml.attribute(null,"c_s", String.valueOf(AppSession.getInstance().getClientSystem()));
		xml.attribute(null, "ua", AppSession.getInstance().getUserAgent());
		xml.attribute(null,"c_v", AppSession.getInstance().getClientVersion());
		xml.attribute(null,"clent_type", "1");
	}
	
	@Override
	public String getUrl() {
		// The URL is built from the server URL, "gg_upgrade" and the base class's path, instead of
		// by overriding getPath.
		return AppSession.getInstance().getServerUrl() + "gg_upgrade" + super.getPath();
	}

	@Override
	public void handle(XmlPullParser xml) {
		
		if(xml.getName() .equals("upgrade")){
			upgradeInfo.setDescription(xml.getAttributeValue(null, "des"));
			upgradeInfo.setUrl(xml.getAttributeValue(null, "url"));
			// A missing or non-numeric size throws NumberFormatException here, before status is
			// assigned, so status keeps its previous value ("0" on a fresh object).
			upgradeInfo.setSize(Long.parseLong(xml.getAttributeValue(null, "size")));
			upgradeInfo.setBaseName("zxks");
			status = xml.getAttributeValue(null, "status");
		}
	}
	
	public DownloadInfo getUpgradeInfo() {
		return upgradeInfo;
	}
}
