package com.talviren.sleepdetector;

import com.talviren.sleepdetector.stub.DeviceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The program's start (README): runs the app from its launcher under Robolectric with the
 * stand-ins (the backend, and the device at the address sleepdetector.device), prints the texts
 * on the screen and writes target/screen.png. Then it reads commands, one a line, from standard
 * input:
 * click ID | type ID TEXT | text SHOWN-TEXT | page ID | onpage PAGER ID | swipe PAGER | back | wait MS | code PHONE | show | quit
 * | launch | drag ID [DX] DY | bind MAC | device STATUS | device HEAD BYTE... | release VERSION | advert MINUTES
 * | partner ID PHONE NICKNAME (the partner app opens the third-party login with its user)
 * | night DAYS-AGO HH:MM MINUTES HEART BREATH (the device stores a night's records) | clock MINUTES (the device's clock is ahead)
 * | wheel ID ITEM | later MS (the clock moves on) | fire (the alarm clock's alarm goes off) | move (the device senses a movement)
 * | firmware VERSION,TYPE,SHOWN (the device's version answer; none: no answer) | away | near (the device's range)
 * | uploaded yyyy-MM-dd HH:mm MINUTES (a night uploaded for the logged-in user) | tap ID FX FY | date yyyy-MM-dd (the date picker shown)
 * | open CLASS [NAME=VALUE...] (the system starts a screen) | fire ACTION-OR-RECEIVER | network on|off | screen on|off
 * | picture FILE (the picker's or crop's answer) | notification (taps the latest); the notifications posted since the last command
 * and a toast shown since the last command are printed with the screen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().playable("stubs/ximalaya-media");
        // The sleep monitor beside the bed: someone in it now, and the last 8 hours stored.
        DeviceStub device = driver.installDevice(System.getProperty("sleepdetector.device", "C4:BE:84:0A:51:7E"));
        device.setLive(64, 14);
        long now = System.currentTimeMillis();
        for (int minute = 8 * 60; minute > 0; minute--) {
            device.addMinute(now - minute * 60000L, 56 + minute % 11, 12 + minute % 5);
        }
        System.out.println("[device] " + DeviceStub.NAME + " at " + device.getMac() + ", " + device.minuteCount() + " minutes stored");
        driver.launch().idle(1500).services();
        int shot = 0;
        show(driver, "target/screen.png");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "click": driver.click(words[1]); break;
                    case "type": driver.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "text": driver.clickText(line.trim().substring(5)); break;
                    case "page": driver.clickPage(words[1]); break;
                    case "onpage": driver.clickOnPage(words[1], words[2]); break;
                    case "swipe": driver.swipe(words[1]); break;
                    case "back": driver.back(); break;
                    case "wait": driver.idle(Long.parseLong(words[1])); break;
                    case "partner": {
                        String[] p = line.trim().split(" ", 4);
                        driver.fromPartner(p[1], p[2], p.length > 3 ? p[3] : "");
                        break;
                    }
                    case "code": System.out.println("code: " + driver.backend.lastCode(words[1])); continue;
                    case "launch": driver.launch().idle(1500); break;
                    case "drag": {
                        String[] d = words[2].split(" ");
                        driver.drag(words[1], d.length > 1 ? Integer.parseInt(d[0]) : 0, Integer.parseInt(d[d.length - 1]));
                        break;
                    }
                    case "bind": driver.bindByQr(words[1]); break;
                    case "device": device(driver, line.trim().substring(7).split(" ")); break;
                    case "night": {
                        String[] n = line.trim().split(" ");
                        device.store(AppDriver.night(java.time.LocalDate.now().minusDays(Integer.parseInt(n[1])).atTime(java.time.LocalTime.parse(n[2])),
                                Integer.parseInt(n[3]), Integer.parseInt(n[4]), Integer.parseInt(n[5])));
                        continue;
                    }
                    case "clock": device.setClock(System.currentTimeMillis() + Integer.parseInt(words[1]) * 60_000L); continue;
                    case "wheel": driver.spin(words[1], Integer.parseInt(words[2])); break;
                    case "later": driver.later(Long.parseLong(words[1])); break;
                    case "fire": {
                        String alarm = words.length > 1 ? named(words[1]) : com.talviren.sleepdetector.module.home.alarm.AlarmReceiver.class.getName();
                        driver.fire(driver.alarm(alarm) != null ? driver.alarm(alarm) : driver.alarmFor(Class.forName(alarm)));
                        break;
                    }
                    case "open": driver.start(AppDriver.intentFor(named(words[1]), words.length > 2 ? words[2].split(" ") : new String[0])).services(); break;
                    case "network": driver.network(words[1].equals("on")); break;
                    case "screen": driver.screen(words[1].equals("on")); break;
                    case "picture": driver.picture(new java.io.File(words[1])); break;
                    case "notification": driver.openNotification(); break;
                    case "move": device.sendLive(0x4d, 1); continue; // heard with the next command: "move", "move", "move", "wait 500"
                    case "firmware": device.setFirmware(words[1].equals("none") ? null : words[1]); continue;
                    case "away": device.setInRange(false); break;
                    case "near": device.setInRange(true); break;
                    case "release": driver.backend.publishApp(words[1]); continue;
                    case "advert": driver.backend.startPage("0", 0, Integer.parseInt(words[1])); continue;
                    case "uploaded": {
                        String[] n = line.trim().split(" ");
                        driver.uploadedNight(java.time.LocalDateTime.parse(n[1] + "T" + n[2]), Integer.parseInt(n[3]), 62, 15);
                        continue;
                    }
                    case "tap": {
                        String[] t = line.trim().split(" ");
                        android.view.View view = driver.view(t[1]);
                        driver.tap(view, Float.parseFloat(t[2]) * view.getWidth(), Float.parseFloat(t[3]) * view.getHeight());
                        break;
                    }
                    case "date": {
                        String[] d = words[1].split("-");
                        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getDatePicker()
                                .updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                        break;
                    }
                    case "show": break;
                    default: System.out.println("? " + line); continue;
                }
                show(driver.services(), "target/screen-" + (++shot) + ".png");
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        driver.stop();
    }

    /** "device 16" hands on a link status; "device 0e60 00 00 ..." a frame: its head and data bytes in hex. */
    private static void device(AppDriver driver, String[] words) throws Exception {
        if (words.length == 1) {
            driver.deviceStatus(Integer.parseInt(words[0])).idle(0);
            return;
        }
        int[] data = new int[words.length - 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.parseInt(words[i + 1], 16);
        }
        driver.deviceSends(words[0], data).idle(0);
    }

    /** A class or action named from the app's package ("module.attention.FindXmPlayerActivity"), or in full. */
    private static String named(String name) {
        return name.startsWith("com.") ? name : "com.talviren.sleepdetector." + name;
    }

    private static void show(AppDriver driver, String png) throws Exception {
        System.out.print(driver.print());
        driver.png(png);
        System.out.println("(picture) " + png);
    }
}
