package com.norvavo.android.util;

/**
 * Protocol constants: MC holds the names the SDK sends (message side), SC the statuses the server
 * answers with.
 */
public final class Protocol {

    private Protocol() { }

    public static final class MC {

        private MC() { }

        /**
         * Declared from the most to the least important level; BootstrapConfiguration.isLevelAtLeast
         * compares ordinals.
         */
        public enum LogLevel {
            FATAL("FATAL"),
            ERROR("ERROR"),
            WARNING("WARNING"),
            INFO("INFO"),
            VERBOSE("VERBOSE");

            public final String level;

            LogLevel(String level) {
                this.level = level;
            }

            /**
             * Case-insensitive; null or unknown text gives VERBOSE, never null.
             */
            public static LogLevel fromString(String level) {
                if (level != null) {
                    for (LogLevel logLevel : values()) {
                        if (logLevel.level.equalsIgnoreCase(level)) {
                            return logLevel;
                        }
                    }
                }
                return VERBOSE;
            }
        }

        /**
         * The ordinal is written to parcels (ImageAttachmentModel), so new constants go at the end.
         */
        public enum MessageType {
            PROBLEM("PROBLEM"),
            FEEDBACK("FEEDBACK"),
            CRASH("CRASH"),
            LOG("LOG"),
            CONDITION("CONDITION");

            public final String type;

            MessageType(String type) {
                this.type = type;
            }

            /**
             * Case-insensitive; null or unknown text gives null.
             */
            public static MessageType fromString(String type) {
                if (type != null) {
                    for (MessageType messageType : values()) {
                        if (messageType.type.equalsIgnoreCase(type)) {
                            return messageType;
                        }
                    }
                }
                return null;
            }
        }

        public enum MessageGroup {
            ISSUE("issue"),
            LOG("log"),
            CONDITION("condition");

            public final String group;

            MessageGroup(String group) {
                this.group = group;
            }
        }
    }

    public static final class SC {

        private SC() { }

        public enum StatusType {
            OK,
            BAD_REQUEST,
            BAD_CREDENTIALS,
            BAD_APPLICATION,
            BAD_SESSION,
            BAD_MODE,
            BAD_LIBRARY,
            BAD_ENVIRONMENT,
            INTERNAL_ERROR,
            UNKNOWN;

            /**
             * Case-insensitive match on the constant name; null or unknown text gives UNKNOWN.
             */
            public static StatusType fromString(String status) {
                if (status != null) {
                    for (StatusType statusType : values()) {
                        if (statusType.name().equalsIgnoreCase(status)) {
                            return statusType;
                        }
                    }
                }
                return UNKNOWN;
            }
        }
    }
}
