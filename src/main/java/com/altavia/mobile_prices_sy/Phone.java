package com.altavia.mobile_prices_sy;

/**
 * One phone of the price list; the brand is in lower case, as BrandFragment selects it.
 */
public class Phone {
    /**
     * Price stays the text from the list, e.g. "1950000", not a number.
     */
    private final String name, brand, price;

    public Phone(String name, String brand, String price) {
        this.name = name;
        this.brand = brand;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getPrice() {
        return price;
    }
}
