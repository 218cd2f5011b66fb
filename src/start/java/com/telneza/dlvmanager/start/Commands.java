package com.telneza.dlvmanager.start;

/**
 * The start command's words: what a user does on the screen, and what the device answers.
 *   show | wait | back | click KEY | type KEY TEXT | item LIST POSITION | tap LIST POSITION KEY
 *   long KEY | long LIST POSITION (a long press on a view, or on a row)
 * KEY is a view's id name or its text (a file path also by its file name). The device's part:
 *   allow            the user allows the permissions the app asked for
 *   camera           the camera takes a photo for the app's request
 *   picture NAME     an image file NAME appears in the device's Pictures folder
 *   scan TEXT        the scanner reads a code with this text
 *   gps LAT LNG      the device gets a location fix
 *   push TITLE BODY  a push message arrives
 *   notification     the user taps the newest system notification
 *   sign KEY         the user draws a signature on the pad KEY
 *   pull KEY         the user pulls KEY down to refresh
 *   map              Play services hand the map on screen its GoogleMap (HostMap)
 * (item on a drop-down field picks that row of its list; tap and long scroll the list to the row first;
 * type gives the field focus first, as a touch does)
 */
public class Commands {

    private final AppDriver app;

    public Commands(AppDriver app) {
        this.app = app;
    }

    public void run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "show":
                break;
            case "wait":
                app.settle();
                break;
            case "back":
                app.back();
                break;
            case "click":
                app.click(line.substring(6).trim());
                break;
            case "type":
                app.type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "item":
                app.item(w[1], Integer.parseInt(w[2]));
                break;
            case "tap":
                String[] t = line.split("\\s+", 4);
                app.tap(t[1], Integer.parseInt(t[2]), t[3]);
                break;
            case "long":
                if (w.length > 2 && w[2].matches("\\d+")) app.longPress(w[1], Integer.parseInt(w[2]));
                else app.longPress(line.substring(5).trim());
                break;
            case "allow":
                app.allowPermissions();
                break;
            case "camera":
                app.takePhoto(0xFF3366CC);
                break;
            case "picture":
                System.out.println(AppDriver.addPicture(w[1], 0xFF33AA66));
                break;
            case "scan":
                app.scan(line.substring(5).trim());
                break;
            case "gps":
                app.gps(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                break;
            case "push":
                app.push(w[1], w.length > 2 ? w[2] : "");
                break;
            case "notification":
                app.tapNotification();
                break;
            case "sign":
                app.sign(w[1]);
                break;
            case "pull":
                app.pull(w[1]);
                break;
            case "map":
                System.out.println(HostMap.ready(app));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }
}
