package kz.valtavan.aparupassenger.model;

import dc.DefaultConstructorMarker;
import dc.Intrinsics;

import qc.KSerializer;

import sc.SerialDescriptor;

import tc.Decoder;
import tc.Encoder;

import collections.EnumDescriptor;
import collections.GeneratedSerializer;
import collections.PluginGeneratedSerialDescriptor;
import collections.y_2;

import x7.c_2;

/**
 * Each constant's string appears twice, in the c_2 annotation and in value. Keep the two identical
 * when adding or renaming a constant.
 */
public enum RouteState {
    @c_2("create")
    CREATE("create"),
    @c_2("onway")
    ONWAY("onway"),
    @c_2("done")
    DONE("done"),
    @c_2("transf")
    TRANSF("transf"),
    @c_2("del")
    DEL("del");

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String value;

    public static final class Companion {
        private Companion() {
        }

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
            // Names are registered in declaration order, and the count 5 must equal the number of
            // constants.
            PluginGeneratedSerialDescriptor enumDescriptor = new EnumDescriptor("kz.valtavan.aparupassenger.model.RouteState", 5);
            enumDescriptor.i("CREATE", false);
            enumDescriptor.i("ONWAY", false);
            enumDescriptor.i("DONE", false);
            enumDescriptor.i("TRANSF", false);
            enumDescriptor.i("DEL", false);
            descriptor = enumDescriptor;
        }

        private $serializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{y_2.a};
        }

        @Override
        public RouteState deserialize(Decoder decoder) {
            Intrinsics.f(decoder, "decoder");
            // The decoded int indexes values() directly. Reordering constants changes which
            // constant an int maps to, and an index outside 0 to 4 throws
            // ArrayIndexOutOfBoundsException.
            return RouteState.values()[decoder.b(getDescriptor())];
        }

        @Override
        public void serialize(Encoder encoder, RouteState value) {
            Intrinsics.f(encoder, "encoder");
            Intrinsics.f(value, "value");
            // Writes the ordinal, not the value string; for example, DONE goes out as 2.
            encoder.b(getDescriptor(), value.ordinal());
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.a(this);
        }
    }
}
