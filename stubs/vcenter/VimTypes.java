// Part of the vCenter stand-in (stubs/vcenter): lists the vim25 types vijava 5.1 knows, for the shim in shim.go.
// Run with the project's classpath: java -cp "$(cat target/classpath.txt)" stubs/vcenter/VimTypes.java > types.txt
// Lines: "T <class> <field>:<type>..." (public fields), "E <enum> <constant>...", "M <operation> <return type>".
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VimTypes {
	public static void main(String[] args) throws Exception {
		StringBuilder out = new StringBuilder();
		String jar = Class.forName("com.vmware.vim25.ManagedObjectReference").getProtectionDomain().getCodeSource()
				.getLocation().getPath();
		try (ZipFile zip = new ZipFile(jar)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				String name = entry.getName();
				if (!name.matches("com/vmware/vim25/[^/$]+\\.class")) {
					continue;
				}
				Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'));
				if (c.isEnum()) {
					out.append("E ").append(c.getSimpleName());
					for (Object constant : c.getEnumConstants()) {
						out.append(' ').append(((Enum<?>) constant).name());
					}
				} else {
					out.append("T ").append(c.getSimpleName());
					for (Field f : c.getFields()) {
						if (!Modifier.isStatic(f.getModifiers())) {
							out.append(' ').append(f.getName()).append(':').append(type(f.getType()));
						}
					}
				}
				out.append('\n');
			}
		}
		for (Method m : Class.forName("com.vmware.vim25.ws.VimStub").getDeclaredMethods()) {
			if (Modifier.isPublic(m.getModifiers()) && m.getReturnType() != void.class) {
				String op = Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
				out.append("M ").append(op).append(' ').append(type(m.getReturnType())).append('\n');
			}
		}
		System.out.print(out);
	}

	private static String type(Class<?> t) {
		return t.isArray() ? type(t.getComponentType()) + "[]" : t.getSimpleName();
	}
}
