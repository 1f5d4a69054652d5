package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push device registry, http://push-registry.example/deviceRegistration: keeps each registration's
 * query (appid, devicetoken, topic, …) and answers "success", as FcmRegistrationIntentService reads it.
 */
public class DeviceRegistry implements StandInHost.Handler {

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();

    @Override
    public StandInHost.Reply serve(StandInHost.Request request) {
        if (!"/deviceRegistration".equals(request.path)) {
            return new StandInHost.Reply(404, "text/plain", new byte[0]);
        }
        registrations.add(request.params);
        return StandInHost.Reply.text("success");
    }
}
