// Part of the Google Play billing stand-in, under the code's names: the parameters of a product
// details query, the product ids and their type ("inapp" or "subs").
package a.b.a.b;

import java.util.ArrayList;
import java.util.List;

public class p {
    final List<String> skus;
    final String type;

    private p(a_2 builder) {
        skus = builder.skus;
        type = builder.type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a_2 a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public p a() {
            return new p(this);
        }
    }
}
