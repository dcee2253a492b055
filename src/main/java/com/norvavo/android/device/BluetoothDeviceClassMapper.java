package com.norvavo.android.device;

import android.bluetooth.BluetoothClass;

/**
 * Names the major and minor device class of a Bluetooth device, e.g. "audio_video" and
 * "audio_video_headphones".
 */
public class BluetoothDeviceClassMapper {

    private final BluetoothClass bluetoothClass;

    public BluetoothDeviceClassMapper(BluetoothClass bluetoothClass) {
        this.bluetoothClass = bluetoothClass;
    }

    public String getMajorClass() {
        switch (bluetoothClass.getMajorDeviceClass()) {
            case BluetoothClass.Device.Major.AUDIO_VIDEO: return "audio_video";
            case BluetoothClass.Device.Major.COMPUTER: return "computer";
            case BluetoothClass.Device.Major.HEALTH: return "health";
            case BluetoothClass.Device.Major.IMAGING: return "imaging";
            case BluetoothClass.Device.Major.MISC: return "misc";
            case BluetoothClass.Device.Major.NETWORKING: return "networking";
            case BluetoothClass.Device.Major.PERIPHERAL: return "peripheral";
            case BluetoothClass.Device.Major.PHONE: return "phone";
            case BluetoothClass.Device.Major.TOY: return "toy";
            case BluetoothClass.Device.Major.WEARABLE: return "wearable";
            default: return "uncategorized";
        }
    }

    public String getMinorClass() {
        switch (bluetoothClass.getDeviceClass()) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO: return "audio_video_car_audio";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE: return "audio_video_handsfree";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES: return "audio_video_headphones";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER: return "audio_video_loudspeaker";
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO: return "audio_video_portable_audio";
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET: return "audio_video_wearable_headset";
            case BluetoothClass.Device.COMPUTER_DESKTOP: return "computer_desktop";
            case BluetoothClass.Device.COMPUTER_LAPTOP: return "computer_laptop";
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA: return "computer_handheld_pc_pda";
            case BluetoothClass.Device.PHONE_CELLULAR: return "phone_cellular";
            case BluetoothClass.Device.PHONE_SMART: return "phone_smart";
            case BluetoothClass.Device.PHONE_CORDLESS: return "phone_cordless";
            case BluetoothClass.Device.PERIPHERAL_KEYBOARD: return "peripheral_keyboard";
            case BluetoothClass.Device.PERIPHERAL_POINTING: return "peripheral_pointing";
            case BluetoothClass.Device.WEARABLE_WRIST_WATCH: return "wearable_wrist_watch";
            case BluetoothClass.Device.HEALTH_PULSE_RATE: return "health_pulse_rate";
            case BluetoothClass.Device.TOY_ROBOT: return "toy_robot";
            default: return "uncategorized";
        }
    }
}
