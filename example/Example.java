// libcloud as a caller uses it, against the CloudStack and OpenStack stand-ins (see README.md):
// connect to each cloud, list what it offers, create a VM and show that it is there.
import com.cloud.base.Hypervisor;
import com.cloud.hypervisor.cloudstack.resource.CloudStackVO;
import com.cloud.openstack.po.FlavorPO;
import com.cloud.openstack.resource.OpenstackPO;
import com.cloud.utils.LogUtils;

public class Example {

	public static void main(String[] args) throws Exception {
		LogUtils.initLog4j("libcloud.properties");
		String ip = args.length > 0 ? args[0] : "127.0.0.1";

		// CloudStack: a domain admin's key pair, as the stand-in prints it
		CloudStackVO cloudstack = new CloudStackVO(ip, "cs-dev-apikey-H8sD2kP5qW9eR4tY", "cs-dev-secret-M6nB3vC7xL1zQ8wE");
		String zone = cloudstack.getDataCenter().get(0);
		System.out.println("CloudStack zones:     " + cloudstack.getDataCenter());
		System.out.println("CloudStack templates: " + cloudstack.getTmpWithDc(zone));
		System.out.println("CloudStack networks:  " + cloudstack.getNetwork(zone));
		// arguments 6 and 7 are cores per socket and CPU MHz for CloudStack
		createVm(cloudstack, "CloudStack", zone, 1, 1000, cloudstack.getTmpWithDc(zone).get(0), cloudstack.getNetwork(zone).get(0));

		// OpenStack: the admin user id and password, as the stand-in prints them
		OpenstackPO openstack = new OpenstackPO(ip, "8f3c2a1b4d5e6f708192a3b4c5d6e7f8", "admin-secret");
		zone = openstack.getDataCenter().get(0);
		System.out.println("OpenStack zones:      " + openstack.getDataCenter());
		System.out.println("OpenStack images:     " + openstack.getTmpWithDc(zone));
		for (FlavorPO flavor : openstack.getFlavors()) {
			System.out.println("OpenStack flavor:     " + flavor.getName() + " (" + flavor.getVcpus() + " CPU, " + flavor.getRam() + " MB)");
		}
		System.out.println("OpenStack networks:   " + openstack.getNetwork(zone));
		// and swap and ephemeral disk for OpenStack
		createVm(openstack, "OpenStack", zone, 0, 0, openstack.getTmpWithDc(zone).get(0), openstack.getNetwork(zone).get(0));
	}

	// the same call on both clouds, through com.cloud.base.Hypervisor: 1 CPU, 512 MB, 1 GB disk
	private static void createVm(Hypervisor cloud, String name, String zone, int arg6, int arg7, String template,
			String network) throws Exception {
		String vmName = "example-" + System.currentTimeMillis();
		cloud.createVm(zone, null, null, vmName, 1, arg6, arg7, 512, template, 1, network, null);
		System.out.println(name + " VM " + vmName + " from " + template + " on " + network + ": "
				+ (cloud.hasVm(vmName) ? "created" : "not found"));
	}
}
