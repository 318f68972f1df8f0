package kz.valtavan.aparupassenger.model;

import java.util.List;

/**
 * The parts of the OpenWeatherMap current-weather answer that the widget reads.
 */
public class OpenWeather {

    /**
     * The whole answer: the weather conditions (the first one gives the icon) and the main values.
     */
    public static class Example {
        private List<Weather> weather;
        private Main main;

        public List<Weather> getWeather() {
            return weather;
        }

        public Main getMain() {
            return main;
        }
    }

    public static class Weather {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }

    /**
     * The temperature, in the units the request asked for.
     */
    public static class Main {
        private Double temp;

        public Double getTemp() {
            return temp;
        }
    }
}
