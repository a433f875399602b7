/*
 * Holds a fixed lookup table from icon class-name strings to icon code strings and answers single
 * lookups through getIconCode. The table is filled once by the static initializer when the class
 * is initialized, and after that it is only read. Every key starts with icons-. Every value is
 * written as an HTML hexadecimal numeric character reference of the form &#x...; and is returned
 * exactly as stored, not converted to a character.
 */
package ru.jalbetor.catalog.utils;

import java.util.HashMap;
import java.util.Map;

public class SamsungIcons {

    /**
     * Keys are matched by exact, case-sensitive string equality, so a suffix such as -01 or 1svg
     * is part of the key and must be passed in full. A second put with a key already present would
     * silently replace the earlier value, because a HashMap keeps one value per key.
     */
    private static final Map<String, String> iconsMap = new HashMap<>();


    static {
        // This is the only entry whose code lies outside the ascending run used by the rest of the
        // table. The other values climb by one from the first washer entry to the last entry,
        // apart from the gaps and the jump noted below.
        iconsMap.put("icons-untitled", "&#xf000;");
        // Entries are grouped by key prefix, and numbered variants mostly run from the highest
        // suffix down to 1. For example, washer_dimensions_3, _2 and _1 take three consecutive
        // codes.
        iconsMap.put("icons-washer_doortype_1", "&#x21;");
        iconsMap.put("icons-washer_dimensions_3", "&#x22;");
        iconsMap.put("icons-washer_dimensions_2", "&#x23;");
        iconsMap.put("icons-washer_dimensions_1", "&#x24;");
        iconsMap.put("icons-washer_config_2", "&#x25;");
        iconsMap.put("icons-washer_config_1", "&#x26;");
        iconsMap.put("icons-washer_capacity_1-01", "&#x27;");
        iconsMap.put("icons-washer_waterconsumption_1-01", "&#x28;");
        iconsMap.put("icons-washer_ventless_2", "&#x29;");
        iconsMap.put("icons-washer_stackable_1", "&#x2a;");
        iconsMap.put("icons-washer_noise_3", "&#x2b;");
        iconsMap.put("icons-washer_noise_2", "&#x2c;");
        iconsMap.put("icons-washer_noise_1", "&#x2d;");
        iconsMap.put("icons-washer_energyconsumption_3", "&#x2e;");
        iconsMap.put("icons-washer_energyconsumption_2", "&#x2f;");
        iconsMap.put("icons-washer_energyconsumption_1", "&#x30;");
        iconsMap.put("icons-washer_doortype_2", "&#x31;");
        // The vacuum group continues the run straight after the last washer code, with no gap.
        iconsMap.put("icons-vacuum_dustcapacity_3", "&#x32;");
        iconsMap.put("icons-vacuum_dustcapacity_2", "&#x33;");
        iconsMap.put("icons-vacuum_dustcapacity_1", "&#x34;");
        iconsMap.put("icons-vacuum_collectortype_1", "&#x35;");
        iconsMap.put("icons-vacuum_brushwidth_3", "&#x36;");
        iconsMap.put("icons-vacuum_brushwidth_2", "&#x37;");
        iconsMap.put("icons-vacuum_brushwidth_1", "&#x38;");
        iconsMap.put("icons-vacuum_type_4", "&#x39;");
        iconsMap.put("icons-vacuum_type_3", "&#x3a;");
        iconsMap.put("icons-vacuum_type_2", "&#x3b;");
        iconsMap.put("icons-vacuum_type_1", "&#x3c;");
        iconsMap.put("icons-vacuum_suctionpower_3", "&#x3d;");
        iconsMap.put("icons-vacuum_suctionpower_2", "&#x3e;");
        iconsMap.put("icons-vacuum_suctionpower_1", "&#x3f;");
        iconsMap.put("icons-vacuum_powersource_1", "&#x40;");
        // The code after this one is skipped: the next entry, icons-tv_display_pla, takes the
        // value two above this one instead of one.
        iconsMap.put("icons-tv_memory_1-01", "&#x41;");
        iconsMap.put("icons-tv_display_pla", "&#x43;");
        iconsMap.put("icons-tv_display_led", "&#x44;");
        iconsMap.put("icons-tv_display_lcd", "&#x45;");
        iconsMap.put("icons-tv_dimensions_3", "&#x46;");
        iconsMap.put("icons-tv_dimensions_2", "&#x47;");
        iconsMap.put("icons-tv_dimensions_1", "&#x48;");
        iconsMap.put("icons-tv_3d_2", "&#x49;");
        iconsMap.put("icons-tv_3d_1", "&#x4a;");
        iconsMap.put("icons-tv_screensize_3", "&#x4b;");
        iconsMap.put("icons-tv_screensize_2", "&#x4c;");
        iconsMap.put("icons-tv_screensize_1", "&#x4d;");
        iconsMap.put("icons-tv_resolution_3", "&#x4e;");
        iconsMap.put("icons-tv_resolution_2", "&#x4f;");
        iconsMap.put("icons-tv_resolution_1", "&#x50;");
        // Keys here use both the ovens_ and the oven_ prefix, so a lookup must use the spelling
        // the entry has.
        iconsMap.put("icons-ovens_selfcleaning_1", "&#x51;");
        iconsMap.put("icons-ovens_numberofovens_1", "&#x52;");
        iconsMap.put("icons-oven_capacity_3", "&#x53;");
        iconsMap.put("icons-oven_capacity_2", "&#x54;");
        iconsMap.put("icons-oven_capacity_1", "&#x55;");
        iconsMap.put("icons-microwave_type_3", "&#x56;");
        iconsMap.put("icons-microwave_type_2", "&#x57;");
        iconsMap.put("icons-microwave_type_1", "&#x58;");
        iconsMap.put("icons-microwave_presets_1", "&#x59;");
        iconsMap.put("icons-microwave_power_3", "&#x5a;");
        iconsMap.put("icons-microwave_power_2", "&#x5b;");
        iconsMap.put("icons-microwave_power_1", "&#x5c;");
        iconsMap.put("icons-microwave_dimensions_3", "&#x5d;");
        iconsMap.put("icons-microwave_dimensions_2", "&#x5e;");
        iconsMap.put("icons-microwave_dimensions_1", "&#x5f;");
        iconsMap.put("icons-stoves_width_3", "&#x60;");
        iconsMap.put("icons-stoves_width_2", "&#x61;");
        iconsMap.put("icons-stoves_width_1", "&#x62;");
        iconsMap.put("icons-stoves_type_4", "&#x63;");
        iconsMap.put("icons-stoves_type_3", "&#x64;");
        iconsMap.put("icons-stoves_type_2", "&#x65;");
        iconsMap.put("icons-stoves_type_1", "&#x66;");
        iconsMap.put("icons-stoves_numberofburners_3", "&#x67;");
        iconsMap.put("icons-stoves_numberofburners_2", "&#x68;");
        iconsMap.put("icons-stoves_numberofburners_1", "&#x69;");
        iconsMap.put("icons-stoves_fueltype_3", "&#x6a;");
        iconsMap.put("icons-stoves_fueltype_2", "&#x6b;");
        iconsMap.put("icons-stoves_fueltype_1", "&#x6c;");
        // From here the keys no longer follow one product prefix. General ones such as icons-no,
        // icons-yes and icons-energyefficiencyrating_n are mixed with device-specific ones.
        iconsMap.put("icons-smartphone_screensize_small", "&#x6d;");
        iconsMap.put("icons-smartphone_screensize_medium", "&#x6e;");
        iconsMap.put("icons-smartphone_screensize_large", "&#x6f;");
        // This is the second skipped code: the entry sits two above
        // icons-smartphone_screensize_large rather than one. The table has no
        // icons-numberofcameras_1 key, so a lookup for it gets null.
        iconsMap.put("icons-numberofcameras_2", "&#x71;");
        iconsMap.put("icons-no", "&#x72;");
        iconsMap.put("icons-mp3_1", "&#x73;");
        iconsMap.put("icons-keyboard_1", "&#x74;");
        iconsMap.put("icons-energyefficiencyrating_4", "&#x75;");
        iconsMap.put("icons-energyefficiencyrating_3", "&#x76;");
        iconsMap.put("icons-energyefficiencyrating_2", "&#x77;");
        iconsMap.put("icons-energyefficiencyrating_1", "&#x78;");
        iconsMap.put("icons-cellular_1", "&#x79;");
        iconsMap.put("icons-batterylife_3", "&#x7a;");
        iconsMap.put("icons-batterylife_2", "&#x7b;");
        iconsMap.put("icons-batterylife_1", "&#x7c;");
        iconsMap.put("icons-yes", "&#x7d;");
        iconsMap.put("icons-wirelessconnectivity_3", "&#x7e;");
        // The run jumps here from the last two-digit hex code to the start of a four-digit range.
        // From there it climbs by one without gaps to the last entry of the table.
        iconsMap.put("icons-wirelessconnectivity_2", "&#xe000;");
        iconsMap.put("icons-wirelessconnectivity_1", "&#xe001;");
        iconsMap.put("icons-wifi_1", "&#xe002;");
        iconsMap.put("icons-weight_3", "&#xe003;");
        iconsMap.put("icons-weight_2", "&#xe004;");
        iconsMap.put("icons-weight_1", "&#xe005;");
        iconsMap.put("icons-touchscreen_1", "&#xe006;");
        iconsMap.put("icons-talktime_3", "&#xe007;");
        iconsMap.put("icons-talktime_2", "&#xe008;");
        iconsMap.put("icons-talktime_1", "&#xe009;");
        iconsMap.put("icons-tablets_screenres_3", "&#xe00a;");
        iconsMap.put("icons-tablets_screenres_2", "&#xe00b;");
        iconsMap.put("icons-tablets_screenres_1", "&#xe00c;");
        iconsMap.put("icons-storage_3", "&#xe00d;");
        iconsMap.put("icons-smartphones_camerares_3", "&#xe00e;");
        iconsMap.put("icons-smartphones_camerares_2", "&#xe00f;");
        iconsMap.put("icons-smartphones_camerares_1", "&#xe010;");
        iconsMap.put("icons-smartphone_windows", "&#xe011;");
        iconsMap.put("icons-smartphone_storage_3", "&#xe012;");
        iconsMap.put("icons-smartphone_storage_2", "&#xe013;");
        iconsMap.put("icons-smartphone_storage_1", "&#xe014;");
        // The fridge entries are split by icons-dishwasher_capacity_1, which takes a code in the
        // middle of them. Lookups do not depend on this order; only the assigned codes do.
        iconsMap.put("icons-fridge_icedispenser_1", "&#xe015;");
        iconsMap.put("icons-fridge_capacity_3", "&#xe016;");
        iconsMap.put("icons-fridge_capacity_2", "&#xe017;");
        iconsMap.put("icons-fridge_capacity_1", "&#xe018;");
        iconsMap.put("icons-dishwasher_capacity_1", "&#xe019;");
        iconsMap.put("icons-fridge_width_3", "&#xe01a;");
        iconsMap.put("icons-fridge_width_2", "&#xe01b;");
        iconsMap.put("icons-fridge_width_1", "&#xe01c;");
        iconsMap.put("icons-fridge_waterdispenser_1", "&#xe01d;");
        iconsMap.put("icons-fridge_type_4", "&#xe01e;");
        iconsMap.put("icons-fridge_type_3", "&#xe01f;");
        iconsMap.put("icons-fridge_type_2", "&#xe020;");
        iconsMap.put("icons-fridge_type_1", "&#xe021;");
        iconsMap.put("icons-printer_dimensions_3", "&#xe022;");
        iconsMap.put("icons-printer_dimensions_2", "&#xe023;");
        iconsMap.put("icons-printer_dimensions_1", "&#xe024;");
        iconsMap.put("icons-printer_3", "&#xe025;");
        iconsMap.put("icons-printer_2", "&#xe026;");
        iconsMap.put("icons-printer_1", "&#xe027;");
        // icons-wifi_1 and icons-wifi_1-2 are separate keys with different codes. Passing
        // icons-wifi_1 never returns the code of the -2 variant.
        iconsMap.put("icons-all_promotions_1", "&#xe028;");
        iconsMap.put("icons-wifi_1-2", "&#xe029;");
        iconsMap.put("icons-printer_resolution_3", "&#xe02a;");
        iconsMap.put("icons-printer_resolution_2", "&#xe02b;");
        iconsMap.put("icons-printer_resolution_1", "&#xe02c;");
        iconsMap.put("icons-printer_papersize_3", "&#xe02d;");
        iconsMap.put("icons-printer_papersize_2", "&#xe02e;");
        iconsMap.put("icons-printer_papersize_1", "&#xe02f;");
        iconsMap.put("icons-he_subwoofer_1", "&#xe030;");
        iconsMap.put("icons-he_mediatype_3", "&#xe031;");
        iconsMap.put("icons-he_mediatype_2", "&#xe032;");
        iconsMap.put("icons-he_mediatype_1", "&#xe033;");
        iconsMap.put("icons-he_hdmi_1", "&#xe034;");
        iconsMap.put("icons-he_disccapacity_1", "&#xe035;");
        iconsMap.put("icons-he_dimensions_3", "&#xe036;");
        iconsMap.put("icons-he_dimensions_2", "&#xe037;");
        iconsMap.put("icons-he_dimensions_1", "&#xe038;");
        iconsMap.put("icons-he_deviceconnection_2", "&#xe039;");
        iconsMap.put("icons-he_deviceconnection_1", "&#xe03a;");
        iconsMap.put("icons-he_audiochannels_4", "&#xe03b;");
        iconsMap.put("icons-he_audiochannels_3", "&#xe03c;");
        iconsMap.put("icons-he_audiochannels_2", "&#xe03d;");
        iconsMap.put("icons-he_audiochannels_1", "&#xe03e;");
        iconsMap.put("icons-he_audio_3", "&#xe03f;");
        iconsMap.put("icons-he_audio_2", "&#xe040;");
        iconsMap.put("icons-he_audio_1", "&#xe041;");
        // Keys starting icons-wireless_ form a separate group from the
        // icons-wirelessconnectivity_n keys higher up; the two prefixes share no entries.
        iconsMap.put("icons-wireless_subwoofer_1", "&#xe042;");
        iconsMap.put("icons-wireless_streaming_1", "&#xe043;");
        iconsMap.put("icons-wireless_powerbass_1", "&#xe044;");
        iconsMap.put("icons-wireless_portable_1", "&#xe045;");
        iconsMap.put("icons-wireless_dock_2", "&#xe046;");
        iconsMap.put("icons-wireless_dock_1", "&#xe047;");
        iconsMap.put("icons-wireless_dimensions_3", "&#xe048;");
        iconsMap.put("icons-wireless_dimensions_2", "&#xe049;");
        iconsMap.put("icons-wireless_dimensions_1", "&#xe04a;");
        iconsMap.put("icons-mp3_radio_1", "&#xe04b;");
        iconsMap.put("icons-mp3_playbacktime_3", "&#xe04c;");
        iconsMap.put("icons-mp3_playbacktime_2", "&#xe04d;");
        iconsMap.put("icons-mp3_playbacktime_1", "&#xe04e;");
        iconsMap.put("icons-mp3_camera_1", "&#xe04f;");
        // The he_subwoofer keys are not together. _1 sits with the other he_ entries above, while
        // _3 and _2 come here after the mp3 entries, so their codes are not next to its code.
        iconsMap.put("icons-he_subwoofer_3", "&#xe050;");
        iconsMap.put("icons-he_subwoofer_2", "&#xe051;");
        // The comp_processor suffixes run 1, 3, 2 rather than descending, so the codes for _3 and
        // _2 follow the code for _1 in that order.
        iconsMap.put("icons-comp_processor_1", "&#xe052;");
        iconsMap.put("icons-comp_processor_3", "&#xe053;");
        iconsMap.put("icons-comp_processor_2", "&#xe054;");
        iconsMap.put("icons-camera_zoom_3", "&#xe055;");
        iconsMap.put("icons-camera_zoom_2", "&#xe056;");
        iconsMap.put("icons-camera_zoom_1", "&#xe057;");
        iconsMap.put("icons-camera_type_3", "&#xe058;");
        iconsMap.put("icons-camera_type_2", "&#xe059;");
        iconsMap.put("icons-camera_type_1", "&#xe05a;");
        iconsMap.put("icons-camera_ios_3", "&#xe05b;");
        iconsMap.put("icons-camera_ios_2", "&#xe05c;");
        // This key ends in 1svg with no separator, unlike its _3 and _2 siblings. A lookup for
        // icons-camera_ios_1 finds nothing and returns null.
        iconsMap.put("icons-camera_ios_1svg", "&#xe05d;");
        iconsMap.put("icons-camera_imagesensor_3", "&#xe05e;");
        iconsMap.put("icons-camera_imagesensor_2", "&#xe05f;");
        iconsMap.put("icons-camera_imagesensor_1", "&#xe060;");
        iconsMap.put("icons-camcorder_videoquality_2", "&#xe061;");
        iconsMap.put("icons-camcorder_videoquality_1", "&#xe062;");
        iconsMap.put("icons-camcorder_type_4", "&#xe063;");
        iconsMap.put("icons-camcorder_type_3", "&#xe064;");
        iconsMap.put("icons-camcorder_type_2", "&#xe065;");
        iconsMap.put("icons-camcorder_type_1", "&#xe066;");
        iconsMap.put("icons-camcorder_recordingmedia_4", "&#xe067;");
        iconsMap.put("icons-camcorder_recordingmedia_3", "&#xe068;");
        iconsMap.put("icons-camcorder_recordingmedia_2", "&#xe069;");
        iconsMap.put("icons-camcorder_recordingmedia_1", "&#xe06a;");
        iconsMap.put("icons-lenses_type_3", "&#xe06b;");
        iconsMap.put("icons-lenses_type_2", "&#xe06c;");
        iconsMap.put("icons-lenses_type_1", "&#xe06d;");
        iconsMap.put("icons-lenses_maxaperture_3", "&#xe06e;");
        iconsMap.put("icons-lenses_maxaperture_2", "&#xe06f;");
        iconsMap.put("icons-lenses_maxaperture_1", "&#xe070;");
        iconsMap.put("icons-lenses_imagestabilization_1", "&#xe071;");
        iconsMap.put("icons-lenses_focusdistance_3", "&#xe072;");
        iconsMap.put("icons-lenses_focusdistance_2", "&#xe073;");
        iconsMap.put("icons-lenses_focusdistance_1", "&#xe074;");
        iconsMap.put("icons-lenses_focallength_3", "&#xe075;");
        iconsMap.put("icons-lenses_focallength_2", "&#xe076;");
        iconsMap.put("icons-lenses_focallength_1", "&#xe077;");
        iconsMap.put("icons-display_surfacetype_2", "&#xe078;");
        iconsMap.put("icons-display_surfacetype_1", "&#xe079;");
        // The airconditioning_dimension keys are split: _2 and _1 are here, while _3 is the final
        // entry of the table and holds its last code.
        iconsMap.put("icons-airconditioning_dimension_2", "&#xe07a;");
        iconsMap.put("icons-airconditioning_dimension_1", "&#xe07b;");
        iconsMap.put("icons-airconditioning_capacity_3", "&#xe07c;");
        iconsMap.put("icons-airconditioning_capacity_2", "&#xe07d;");
        iconsMap.put("icons-airconditioning_capacity_1", "&#xe07e;");
        iconsMap.put("icons-airconditioning_type_3", "&#xe07f;");
        iconsMap.put("icons-airconditioning_type_2", "&#xe080;");
        iconsMap.put("icons-airconditioning_type_1", "&#xe081;");
        iconsMap.put("icons-airconditioning_roomsize_3", "&#xe082;");
        iconsMap.put("icons-airconditioning_roomsize_2", "&#xe083;");
        iconsMap.put("icons-airconditioning_roomsize_1", "&#xe084;");
        iconsMap.put("icons-airconditioning_dimension_3", "&#xe085;");
    }

    /**
     * Returns the stored code string for an exact key, or null when the key is absent. A null
     * argument also yields null, because the map holds no null key, and the message then reads No
     * code for null class. Callers must handle a null return, since nothing is thrown for a miss.
     */
    public static String getIconCode(String className) {
        String icon = iconsMap.get(className);
        // L.e is called only on a miss, with the requested name in the message, before that same
        // null is returned to the caller.
        if (icon == null) L.e("No code for "+className+" class");
        return icon;
    }
}
