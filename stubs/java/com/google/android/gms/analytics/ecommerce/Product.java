// Stand-in for Google Analytics' e-commerce Product (its classes are not served here). The app
// only names the type, so it has no members.
package com.google.android.gms.analytics.ecommerce;

public class Product {
}
