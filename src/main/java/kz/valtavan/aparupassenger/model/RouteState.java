/*
 * Lists five route states, each carrying a lowercase string. Gson maps the constants through their
 * SerializedName strings, while the nested $serializer gives kotlinx.serialization a separate
 * mapping built on constant order. Companion.serializer() hands out that serializer's single
 * instance, and getValue returns the lowercase string directly.
 */
package kz.valtavan.aparupassenger.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import com.google.gson.annotations.SerializedName;

/**
 * Each constant's string appears twice, in the SerializedName annotation and in value. Keep the two identical
 * when adding or renaming a constant.
 */
public enum RouteState {
    @SerializedName("create")
    CREATE("create"),
    @SerializedName("onway")
    ONWAY("onway"),
    @SerializedName("done")
    DONE("done"),
    @SerializedName("transf")
    TRANSF("transf"),
    @SerializedName("del")
    DEL("del");

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String value;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor. The marker argument is ignored and may be
         * null, as in the static field above.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer<RouteState> serializer() {
            return $serializer.INSTANCE;
        }
    }

    private RouteState(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class $serializer implements GeneratedSerializer<RouteState> {
        public static final $serializer INSTANCE = new $serializer();
        public static final SerialDescriptor descriptor;

        static {
            // The count 5 and the addElement order must match the constants' declaration order,
            // because deserialize uses the decoded index directly in values(). A reordered or
            // missing element would map to the wrong constant or fall out of range. The element
            // names are the uppercase constant names, so kotlinx JSON writes CREATE, not the
            // create used by Gson.
            PluginGeneratedSerialDescriptor enumDescriptor = new EnumDescriptor("kz.valtavan.aparupassenger.model.RouteState", 5);
            enumDescriptor.addElement("CREATE", false);
            enumDescriptor.addElement("ONWAY", false);
            enumDescriptor.addElement("DONE", false);
            enumDescriptor.addElement("TRANSF", false);
            enumDescriptor.addElement("DEL", false);
            descriptor = enumDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{StringSerializer.INSTANCE};
        }

        @Override
        public RouteState deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            // Turns the decoded index straight into a constant. For example, index 2 gives
            // values()[2], which is DONE.
            return RouteState.values()[decoder.decodeEnum(getDescriptor())];
        }

        @Override
        public void serialize(Encoder encoder, RouteState value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            // Writes the ordinal, so ONWAY is encoded as index 1 and the descriptor names that
            // element ONWAY.
            encoder.encodeEnum(getDescriptor(), value.ordinal());
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }
    }
}
