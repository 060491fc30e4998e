/*
 * Holds a device settings reply. pirSen, pirTime and voice are read as ints, while the other four
 * settings stay strings.
 */
package com.sollabex.zja.smarthomes.data;

/** Device settings reply: {"code":0,"data":{"autoPlay","detect","pirSen","pirTime","mediaModel","powerModel","voice"}}. */
public class DeviceSetData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String autoPlay;
        private String detect;
        private int pirSen;
        private int pirTime;
        private String mediaModel;
        private String powerModel;
        private int voice;

        public String getAutoPlay() {
            return autoPlay;
        }

        public String getDetect() {
            return detect;
        }

        public int getPirSen() {
            return pirSen;
        }

        public int getPirTime() {
            return pirTime;
        }

        public String getMediaModel() {
            return mediaModel;
        }

        public String getPowerModel() {
            return powerModel;
        }

        public int getVoice() {
            return voice;
        }
    }
}
