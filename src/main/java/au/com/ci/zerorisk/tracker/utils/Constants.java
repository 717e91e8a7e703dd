package au.com.ci.zerorisk.tracker.utils;

public class Constants {

    /**
     * Alert ratings, each with the text the server sends for it.
     */
    public enum RiskRating {
        MEDIUM("Medium"), HIGH("High"), EXTREME("Extreme");

        private final String risk;

        RiskRating(String risk) {
            this.risk = risk;
        }

        public String getRisk() {
            return risk;
        }
    }
}
