package com.cloud.openstack.po;

import com.cloud.openstack.other.HostRoutePo;
import com.cloud.openstack.other.IpPoolPo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubnetPO {
	
	private String name=null;
	private Boolean enable_dhcp=null;
	private String network_id =null;
	private String tenant_id=null;
	private String gateway_ip =null;
	private String ipv6_ra_mode =null;
	private int ip_version =0;
	private String ipv6_address_mode =null;
	private String cidr =null;
	private String id =null;
	private String subnetpool_id =null;
	private List<String> dns_nameservers =new ArrayList();
	private List<IpPoolPo> allocation_pools=new ArrayList();
	private List<HostRoutePo> host_routes=new ArrayList();
	
	
	

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the enable_dhcp
	 */
	public Boolean getEnable_dhcp() {
		return enable_dhcp;
	}
	/**
	 * @param enable_dhcp the enable_dhcp to set
	 */
	public void setEnable_dhcp(Boolean enable_dhcp) {
		this.enable_dhcp = enable_dhcp;
	}
	/**
	 * @return the network_id
	 */
	public String getNetwork_id() {
		return network_id;
	}
	/**
	 * @param network_id the network_id to set
	 */
	public void setNetwork_id(String network_id) {
		this.network_id = network_id;
	}
	/**
	 * @return the tenant_id
	 */
	public String getTenant_id() {
		return tenant_id;
	}
	/**
	 * @param tenant_id the tenant_id to set
	 */
	public void setTenant_id(String tenant_id) {
		this.tenant_id = tenant_id;
	}
	/**
	 * @return the gateway_ip
	 */
	public String getGateway_ip() {
		return gateway_ip;
	}
	/**
	 * @param gateway_ip the gateway_ip to set
	 */
	public void setGateway_ip(String gateway_ip) {
		this.gateway_ip = gateway_ip;
	}
	/**
	 * @return the ipv6_ra_mode
	 */
	public String getIpv6_ra_mode() {
		return ipv6_ra_mode;
	}
	/**
	 * @param ipv6_ra_mode the ipv6_ra_mode to set
	 */
	public void setIpv6_ra_mode(String ipv6_ra_mode) {
		this.ipv6_ra_mode = ipv6_ra_mode;
	}
	/**
	 * @return the ip_version
	 */
	public int getIp_version() {
		return ip_version;
	}
	/**
	 * @param ip_version the ip_version to set
	 */
	public void setIp_version(int ip_version) {
		this.ip_version = ip_version;
	}
	/**
	 * @return the ipv6_address_mode
	 */
	public String getIpv6_address_mode() {
		return ipv6_address_mode;
	}
	/**
	 * @param ipv6_address_mode the ipv6_address_mode to set
	 */
	public void setIpv6_address_mode(String ipv6_address_mode) {
		this.ipv6_address_mode = ipv6_address_mode;
	}
	/**
	 * @return the cidr
	 */
	public String getCidr() {
		return cidr;
	}
	/**
	 * @param cidr the cidr to set
	 */
	public void setCidr(String cidr) {
		this.cidr = cidr;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the subnetpool_id
	 */
	public String getSubnetpool_id() {
		return subnetpool_id;
	}
	/**
	 * @param subnetpool_id the subnetpool_id to set
	 */
	public void setSubnetpool_id(String subnetpool_id) {
		this.subnetpool_id = subnetpool_id;
	}
	/**
	 * @return the dns_nameservers
	 */
	public List<String> getDns_nameservers() {
		return dns_nameservers;
	}
	/**
	 * @param dns_nameservers the dns_nameservers to set
	 */
	public void setDns_nameservers(List<String> dns_nameservers) {
		this.dns_nameservers = dns_nameservers;
	}
	/**
	 * @return the allocation_pools
	 */
	public List<IpPoolPo> getAllocation_pools() {
		return allocation_pools;
	}
	/**
	 * @param allocation_pools the allocation_pools to set
	 */
	public void setAllocation_pools(List<IpPoolPo> allocation_pools) {
		this.allocation_pools = allocation_pools;
	}
	/**
	 * @return the host_routes
	 */
	public List<HostRoutePo> getHost_routes() {
		return host_routes;
	}
	/**
	 * @param host_routes the host_routes to set
	 */
	public void setHost_routes(List<HostRoutePo> host_routes) {
		this.host_routes = host_routes;
	}
	
	
	public void getSubnetPo(JSONObject subnet){
		
		
		if(!subnet.isNull("name")){
	
			setName(subnet.getString("name"));
		}

			
		if(!subnet.isNull("enable_dhcp")){
			setEnable_dhcp(subnet.getBoolean("enable_dhcp"));
		}
				
				
		if(!subnet.isNull("network_id")){
			setNetwork_id(subnet.getString("network_id"));
		}
		
		
		if(!subnet.isNull("tenant_id")){
			setTenant_id(subnet.getString("tenant_id"));
		}
		
		if(!subnet.isNull("gateway_ip")){
			setGateway_ip(subnet.getString("gateway_ip"));
		}
		
				
		if(!subnet.isNull("ipv6_ra_mode")){
			setIpv6_ra_mode(subnet.getString("ipv6_ra_mode"));
		}
		
		
				
		if(!subnet.isNull("ip_version")){
			setIp_version(subnet.getInt("ip_version"));
		}
		

							
		if(!subnet.isNull("ipv6_address_mode")){
			
	
			setIpv6_address_mode(subnet.getString("ipv6_address_mode"));
		}

		
		if(!subnet.isNull("cidr")){
			
	
			setCidr(subnet.getString("cidr"));
		}

			
		if(!subnet.isNull("id")){
			
	
			setId(subnet.getString("id"));
		}

		
		
		if(!subnet.isNull("subnetpool_id")){
	
			setSubnetpool_id(subnet.getString("subnetpool_id"));
		}

		
		if(!subnet.isNull("dns_nameservers")){
			
			if(subnet.optJSONArray("dns_nameservers")!=null){
				
				JSONArray dns_nameserver=subnet.getJSONArray("dns_nameservers");
				
				for (int i = 0; i < dns_nameserver.length(); i++) {
				getDns_nameservers().add(dns_nameserver.getString(i));
	
			}
			}

		
}

		


		
		
		if(!subnet.isNull("allocation_pools")){
			
			if(subnet.optJSONArray("allocation_pools")!=null){
				
				JSONArray allPools=subnet.getJSONArray("allocation_pools");
			
			IpPoolPo ipPool=null;
			
			JSONObject object=null;
			
			for (int j = 0; j < allPools.length(); j++) {
				
			ipPool=new IpPoolPo();
			
			object=allPools.getJSONObject(j);
			
			ipPool.getIpPoolPo(object);
			
			this.getAllocation_pools().add(ipPool);
			}
			}

		
}

		
		if(!subnet.isNull("host_routes")){
			JSONArray hostRouts=null;
			
			if(subnet.optJSONArray("host_routes")!=null){
				
				hostRouts=subnet.getJSONArray("host_routes");
				
			}else{
				return;
			
			}
			
			HostRoutePo route=null;
			
			JSONObject object=null;
			
			for (int k = 0; k < hostRouts.length(); k++) {
				
			route=new HostRoutePo();
			
			object=hostRouts.getJSONObject(k);
			
			route.getHostRoutePo(object);
			
			this.getHost_routes().add(route);
			}

		
}

}


	
}
