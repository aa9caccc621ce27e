/*
 * Requests a snapshot of one volume and fills a SnapshotVO from the reply. The volume-id
 * constructor adds the volumeid parameter and sends quiesce=false, while the plain constructor
 * leaves all parameters to the caller. execute runs the inherited asynchronous call and parses the
 * buffered response as XML. It then copies the snapshot fields into snapshotVO, which
 * getSnapshotVO returns.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.SnapshotVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.ParamException;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class CreateVolSnapShotCmd extends AsyncCmd{
	private static final Logger s_logger = Logger.getLogger("libcloud");
	public SnapshotVO getSnapshotVO() {
		return snapshotVO;
	}

	/**
	 * Public and created once per command, so each execute overwrites the fields of this same
	 * object instead of making a new one.
	 */
	public SnapshotVO snapshotVO = new SnapshotVO();

	public CreateVolSnapShotCmd(CloudStackContext context) {
		super(context);
		cmd = "createSnapshot";
	}
	
	public CreateVolSnapShotCmd(CloudStackContext context,String volumeid) {
		super(context);
		cmd = "createSnapshot";
		addParam("volumeid", volumeid);
		addParam("quiesce", "false");
	}


	public void execute() throws Exception{
		async_execute();
		Element root = XmlHandler.parse(response.toString());
		// A null parse result ends the call with a ParamException, logged together with the
		// volumeid parameter.
		if(root ==null || root.element("") != null)
		{
			s_logger.error((String) getParaMap().get("volumeid") + " snapshot failed,return");
			throw new ParamException("snapshot failed,return");
		}
		// Only the first jobresult and its first snapshot child are read. If either is absent,
		// Iterator.next throws NoSuchElementException.
		Iterator<Element>iterator = root.elementIterator("jobresult");
		Element snapshot = (Element) iterator.next().elementIterator("snapshot").next();
		SnapshotVO vo = snapshotVO;
		vo.setId(getValueFromeElement(snapshot, "id"));
		vo.setDomainid(getValueFromeElement(snapshot, "domainid"));
		vo.setDomain(getValueFromeElement(snapshot, "domain"));
		vo.setState(getValueFromeElement(snapshot, "state"));
		vo.setName(getValueFromeElement(snapshot, "name"));
		vo.setVolumeid(getValueFromeElement(snapshot, "volumeid"));
		vo.setVolumename(getValueFromeElement(snapshot, "volumename"));
		vo.setVolumetype(getValueFromeElement(snapshot, "volumetype"));
		vo.setZoneid(getValueFromeElement(snapshot, "zoneid"));
	}
}
