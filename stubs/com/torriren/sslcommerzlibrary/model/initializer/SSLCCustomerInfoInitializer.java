// Stand-in for the SSLCommerz SDK's SSLCCustomerInfoInitializer (obfuscated in the app as
// com.torriren.sslcommerzlibrary.j.b.b), which no registry serves: who pays.
package com.torriren.sslcommerzlibrary.model.initializer;

public class SSLCCustomerInfoInitializer {
    private final String name;
    private final String email;
    private final String address1;
    private final String address2;
    private final String city;
    private final String country;
    private final String phone;

    public SSLCCustomerInfoInitializer(String name, String email, String address1, String address2, String city,
                                       String country, String phone) {
        this.name = name;
        this.email = email;
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.country = country;
        this.phone = phone;
    }
}
