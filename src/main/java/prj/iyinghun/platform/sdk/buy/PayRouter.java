/*
 * Hands out a fresh ProductPay for every pay call, whatever buy type is asked for. The singleton
 * itself holds no state.
 */
package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.buy.product.BasePay;
import prj.iyinghun.platform.sdk.buy.product.ProductPay;

/**
 * Picks the pay handler for a page's pay call. ProductPay reads the page's pay type from
 * JavaInterface itself, so every buy type goes to a new ProductPay.
 */
public final class PayRouter {
  private static final PayRouter instance = new PayRouter();

  public enum BuyType {
    UNKNOWN
  }

  public static PayRouter getInstance() {
    return instance;
  }

  public static BasePay getPay(BuyType buyType) {
    return new ProductPay();
  }
}
