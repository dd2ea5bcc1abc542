/*
 * Holds a game's rated flag, time, increment and rating, and packs them into one decimal int: one
 * rated digit, three time digits, two increment digits and four rating digits. fromVariant
 * reverses this by left-padding the int to ten digits and cutting it at fixed offsets.
 * toTimeControl turns time and increment into a TimeCtrl. Each value must fit its width, because
 * fill never truncates and a wider value shifts every later field.
 */
package com.renrerio.game;

public class GameVariant {

    private boolean rated;
    public int rating;
    public int time;
    public int increment;

    public static GameVariant fromVariant(int variant){
        String var = fill(String.valueOf(variant),10);
        GameVariant gv = new GameVariant();
        // Only a leading 1 means rated. An unrated variant parses to fewer digits, e.g. 30051500,
        // and the padding restores its leading 0.
        gv.setRated(Integer.parseInt(var.substring(0,1)) == 1);

        gv.setTime(Integer.parseInt(var.substring(1,4)));
        gv.setIncrement(Integer.parseInt(var.substring(4,6)));
        // The last four digits: for 1030051500, the cuts give 1, 030, 05 and 1500.
        gv.setRating(Integer.parseInt(var.substring(6)));


        return gv;
    }

    /**
     * Prepends zeros until the length reaches size, e.g. fill("5",2) gives "05"; a value already
     * size long or longer is returned unchanged.
     */
    private static String fill(String value,int size) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<size;i++){
            if(sb.length()+value.length()<size)
                sb.append("0");
        }
        sb.append(value);
        return sb.toString();
    }

    /**
     * Round-trips an example: rated, 30, 5 and 1500 pack to 1030051500 and unpack to the same
     * fields.
     */
    public static void main(String[] args) {

        GameVariant gameVariant = new GameVariant();
        gameVariant.setRating(1500);
        gameVariant.setTime(30);
        gameVariant.setIncrement(5);
        gameVariant.setRated(true);
        int gv = gameVariant.toVariant();
        System.out.println(fill(String.valueOf(gv),10));
        System.out.println(fromVariant(gv).toString());
    }

    public GameVariant() {
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int toVariant() {
        return Integer.parseInt(new StringBuilder()
                .append(isRated()?"1":"0")
                .append(fill(String.valueOf(time),3))
                .append(fill(String.valueOf(increment),2))
                .append(fill(String.valueOf(rating),4))
                .toString());
    }

    @Override
    public String toString() {
        return "GameVariant{" +
                "rated=" + rated +
                ", rating=" + rating +
                ", time=" + time +
                ", increment=" + increment +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameVariant that = (GameVariant) o;

        if (rated != that.rated) return false;
        if (rating != that.rating) return false;
        if (time != that.time) return false;
        return increment == that.increment;

    }

    @Override
    public int hashCode() {
        int result = (rated ? 1 : 0);
        result = 31 * result + rating;
        result = 31 * result + time;
        result = 31 * result + increment;
        return result;
    }

    public TimeCtrl toTimeControl() {
        // Time is multiplied by 60,000 and increment by 1,000, so 30 and 5 give 1,800,000 and
        // 5,000.
        return new TimeCtrl(time * 60*1000,increment * 1000);
    }
}
