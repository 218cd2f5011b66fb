package com.telneza.dlvmanager.start;

/**
 * The start command's words: what a user does on the screen, and what the device answers.
 *   show | wait | back | click KEY | type KEY TEXT | item LIST POSITION
 * KEY is a view's id name or its text (a file path also by its file name). The device's part:
 *   allow            the user allows the permissions the app asked for
 *   camera           the camera takes a photo for the app's request
 *   picture NAME     an image file NAME appears in the device's Pictures folder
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
            case "allow":
                app.allowPermissions();
                break;
            case "camera":
                app.takePhoto(0xFF3366CC);
                break;
            case "picture":
                System.out.println(AppDriver.addPicture(w[1], 0xFF33AA66));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }
}
