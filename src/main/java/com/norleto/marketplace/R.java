package com.norleto.marketplace;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 2131623964;
  }

  public static final class style {
    private style() {}

    public static int Theme_MarketplaceCliente = 2131690028;
  }
}
