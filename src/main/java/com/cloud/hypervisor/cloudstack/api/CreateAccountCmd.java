/*
 * Creates a user account in a domain given by name. initParam runs ListDomainsCmd to turn the
 * domain name into its id, checks that the inputs are present, and stores them, URL-encoding the
 * free-text fields. execute sends createAccount and reads each account element of the reply into
 * an AccountVO, with its first user as a UserVO; the getters return the last account parsed.
 */
package com.cloud.hypervisor.cloudstack.api;

import com.cloud.hypervisor.cloudstack.mo.AccountVO;
import com.cloud.hypervisor.cloudstack.mo.DomainVO;
import com.cloud.hypervisor.cloudstack.mo.UserVO;
import com.cloud.hypervisor.cloudstack.resource.CloudStackContext;
import com.cloud.hypervisor.cloudstack.util.XmlHandler;
import com.cloud.hypervisor.exception.AuthErrorException;
import com.cloud.hypervisor.exception.ParamException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class CreateAccountCmd extends BaseCmd {
    private static final Logger s_logger = Logger.getLogger("libcloud");

    /**
     * Both stay null until execute has parsed a reply.
     */
    private UserVO userVO = null;
    private AccountVO accountVO = null;

    public AccountVO getAccountVO() {
        return accountVO;
    }
    //用户账号
    public CreateAccountCmd(CloudStackContext csClient) {
        super(csClient);
        cmd = "createAccount";
    }

    public UserVO getUserVO() {
        return userVO;
    }

    @Override
    public void execute() throws Exception {
        // The catch blocks rethrow unchanged, so every exception from the request reaches the
        // caller.
        try {
            super.execute();
        } catch (AuthErrorException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        String user = (String) this.getParaMap().get("username");
        String id = null;
        String name = null;
        String domain = null;
        String domainid = null;
        String accounttype = null;

        Element _cms_res = XmlHandler.parse(responseBuffer.toString());
        // Each pass overwrites this.userVO and this.accountVO, so with several account elements
        // the last one wins.
        for (Iterator<Element> iterator = _cms_res.elementIterator("account"); iterator.hasNext(); ) {
            Element account = iterator.next();
            AccountVO accountVO = new AccountVO();
            id = account.elementText("id");
            name = account.elementText("name");
            accounttype = account.elementText("accounttype");
            domain = account.elementText("domain");
            domainid = account.elementText("domainid");
            accountVO.setId(id);
            accountVO.setName(name);
            accountVO.setAccountType(accounttype);
            accountVO.setDomain(domain);
            accountVO.setDomainid(domainid);

            // Only the first user child is read; if there is none, an empty UserVO is attached.
            Iterator<Element> iterator2 = account.elementIterator("user");
            UserVO userVO = new UserVO();
            if (iterator2.hasNext()) {
                Element user_e = iterator2.next();
                userVO.setId(user_e.elementText("id"));
                userVO.setUsername(user_e.elementText("username"));
                userVO.setFirstname(user_e.elementText("firstname"));
                userVO.setLastname(user_e.elementText("lastname"));
                userVO.setEmail(user_e.elementText("email"));
                userVO.setCreated(user_e.elementText("created"));
                userVO.setState(user_e.elementText("state"));
                userVO.setAccount(user_e.elementText("account"));
                userVO.setAccounttype(user_e.elementText("accounttype"));
                userVO.setDomainid(user_e.elementText("domainid"));
                userVO.setDomain(user_e.elementText("domain"));
                userVO.setApikey(user_e.elementText("apikey"));
                userVO.setSecretkey(user_e.elementText("secretkey"));
                userVO.setAccountid(user_e.elementText("accountid"));
                // parseBoolean gives false for a missing element or for any text other than "true"
                // in any case.
                userVO.setIscallerchilddomain(Boolean.parseBoolean(user_e.elementText("iscallerchilddomain")));
                userVO.setIsdefault(Boolean.parseBoolean(user_e.elementText("isdefault")));
                s_logger.debug("user name[" + userVO.getUsername() + "] id[" + userVO.getId() + "] domain[" + userVO.getDomain() + "]");
            }
            accountVO.setUserVO(userVO);
            this.userVO = userVO;
            this.accountVO = accountVO;

            // accounttype "0" is logged as user and any other value as domain admin.
            s_logger.info("Create Account : user["
                    + name + "] id["
                    + id + "] domain["
                    + domain + "] Type["
                    + (accounttype.equals("0") ? "user" : "domain admin") + "]");
        }
    }

    /**
     * account doubles as the username. Only null is rejected, so empty strings pass. The domain
     * lookup runs before any parameter is added, so a failed lookup leaves the map unchanged.
     */
    public void initParam(String email, String firstname, String lastname, String password,
                          String account, String domain_name, String accounttype) throws Exception {
        String username = account;
        if (accounttype == null || email == null || firstname == null || lastname == null ||
                password == null || username == null || account == null || domain_name == null) {
            throw new ParamException("may be some param is required or only user account can be created(accounttype must be 2)");
        }
        String domain_id = null;
        ListDomainsCmd listDomain = new ListDomainsCmd(this.getCsClient());
        try {
            listDomain.execute();
        } catch (Exception e) {
            throw e;
        }
        Set<DomainVO> domainVOs = listDomain.getDomainSet();
        for (Iterator<DomainVO> iterator = domainVOs.iterator(); iterator.hasNext(); ) {
            DomainVO domainVO = iterator.next();
            // Exact, case-sensitive comparison; the first matching domain wins.
            if (domain_name.equals(domainVO.getName())) {
                domain_id = domainVO.getId();
                break;
            }
        }
        if (domain_id == null) {
            throw new ParamException("Special domain[" + domain_name + "is not exist");
        }
        //加入请求参数
        this.addParam("accounttype", accounttype);
        this.addParam("email", URLEncoder.encode(email, "utf-8"));
        this.addParam("firstname", URLEncoder.encode(firstname, "utf-8"));
        this.addParam("lastname", URLEncoder.encode(lastname, "utf-8"));
        this.addParam("password", password);
        this.addParam("username", URLEncoder.encode(username, "utf-8"));
        this.addParam("account", URLEncoder.encode(account, "utf-8"));
        this.addParam("domainid", domain_id);
    }

}
