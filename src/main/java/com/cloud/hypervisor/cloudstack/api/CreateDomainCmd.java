/*
 * Creates a domain with the given name and keeps it as a DomainVO. The constructor stores the name
 * URL-encoded; execute sends createDomain, decodes the stored name back and picks the domain
 * element in the reply whose name matches it.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.DomainVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.InSufficientException;
import com.cloud.hypervisor.exception.JobFailedException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class CreateDomainCmd extends BaseCmd{
    private static final Logger s_logger = Logger.getLogger("libcloud");
	private DomainVO domainVO = null;

	public DomainVO getDomainVO() {
		return domainVO;
	}

	public CreateDomainCmd(CloudStackContext csClient,String name){
		super(csClient);
		this.cmd = "createDomain";
		try {
			// UTF-8 is always available in Java, so the catch does not fire in practice.
			this.getParaMap().put("name",URLEncoder.encode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
	}
	@Override
	public void execute() throws AuthErrorException,IOException,JobFailedException,ParamException,InSufficientException,Exception{
		super.execute();
		String buffer = this.responseBuffer.toString();
		String domainname = (String)this.getParaMap().get("name");
		// Reverses the constructor's encoding, e.g. "my domain" is stored as "my+domain" and
		// compared again as "my domain".
		domainname=URLDecoder.decode(domainname, "utf-8") ;
		Element _cms_res = XmlHandler.parse(buffer);
		// An unparsable reply is reported as JobFailedException.
		if(_cms_res == null){
			throw new JobFailedException("create Domain failed");
		}
		for (Iterator<Element> iterator =_cms_res.elementIterator("domain"); iterator.hasNext(); ){
			DomainVO dom = new DomainVO();
			Element dom_e = iterator.next();
			dom.setId(this.getValueFromeElement(dom_e, "id"));
			dom.setName(this.getValueFromeElement(dom_e, "name"));
			dom.setLevel(this.getValueFromeElement(dom_e, "level"));
			// If no element matches, domainVO stays null; if several match, the last one is kept.
			if(dom.getName().equals(domainname)){
				this.domainVO = dom;
			}
		}
	}
	
}
