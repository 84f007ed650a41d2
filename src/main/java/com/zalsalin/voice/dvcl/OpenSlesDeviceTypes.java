/*
 * Groups four enums that each pair a display label with a fixed integer id: device add and remove
 * operations, device kinds, whether a microphone is present, and output routes. Each enum returns
 * its id through a package-private getId and returns its label, not the constant name, from
 * toString.
 */
package com.zalsalin.voice.dvcl;

class OpenSlesDeviceTypes {
        enum DeviceOp {
            /**
             * Ids start at 1, one above each constant's ordinal.
             */
            DEVICE_OP_ADD("Add", 1),
            DEVICE_OP_REM("Rem", 2),
            ;

            private String name;
            private int id;

            DeviceOp(String name, int id) {
                this.name = name;
                this.id = id;
            }

            int getId() {
                return this.id;
            }

            /**
             * Returns the label given to the constructor, so "Add" rather than DEVICE_OP_ADD, and
             * valueOf cannot turn this string back into the constant.
             */
            @Override
            public String toString() {
                return name;
            }
        }

        enum DeviceType {
            /**
             * Ids run from 0 to 4 in declaration order, so each id equals the constant's ordinal.
             */
            DEVICE_TYPE_BUILTIN("Built in", 0),
            DEVICE_TYPE_HEADSET_PLUG("Headset Plug", 1),
            DEVICE_TYPE_BLUETOOTH_SCO("Bluetooth SCO", 2),
            DEVICE_TYPE_USB_DEVICE("Usb Audio", 3),
            Device_TYPE_UNKNOWN("Unknown", 4),
            ;

            private String name;
            private int id;

            DeviceType(String name, int id) {
                this.name = name;
                this.id = id;
            }

            int getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        enum HasMic {
            HAS_MIC_NO("No", 0),
            HAS_MIC_YES("Yes", 1),
            HAS_MIC_UNKNOWN("Unknown", 2),
            ;

            private String name;
            private int id;

            HasMic(String name, int id) {
                this.name = name;
                this.id = id;
            }

            int getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        enum Route {
            /**
             * Apart from ROUTE_NONE at 0, every id is a distinct power of two, so no two route ids
             * share a set bit.
             */
            ROUTE_NONE("none", 0),
            ROUTE_BUILTIN_EARPIECE("BUILTIN_EARPIECE", 1),
            ROUTE_BUILTIN_SPEAKER("BUILTIN_SPEAKER", 2),
            ROUTE_BLUETOOTH_SCO("BLUETOOTH_SCO", 4),
            ROUTE_WIRED_HEADSET("WIRED_HEADSET", 8),
            ROUTE_BLUETOOTH_A2DP("BLUETOOTH_A2DP", 16),
            ROUTE_USB_DEVICE("USB_DEVICE", 64),
            ;

            private String name;
            private int id;

            Route(String name, int id) {
                this.name = name;
                this.id = id;
            }

            int getId() {
                return this.id;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
