package standin;

/**
 * The stand-ins for the servers the app's code names, all served by one StandInHost that a run starts and points
 * those host names at. Each server keeps what it received where a run or test can read it.
 */
public class StandIns {
    public static final PackageServer packages = new PackageServer();
    private static StandInHost host;
    public static final ContributionServer contributions = new ContributionServer();
    public static final DeviceRegistry devices = new DeviceRegistry();
    public static final PromoServer promotions = new PromoServer();

    /** Starts the host with every stand-in registered under the host names the code uses; later calls return it. */
    public static synchronized StandInHost start() throws Exception {
        if (host == null) {
            StandInHost h = new StandInHost();
            h.register("api.example", packages);
            h.register("packages.example", packages);
            h.register("storage.googleapis.com", packages);
            h.register("uploader.example", contributions::upload);
            h.register("api.contrib-service.example", contributions::entry);
            h.register("push-registry.example", devices);
            h.register("promo.example", promotions);
            h.start();
            host = h;
        }
        return host;
    }
}
