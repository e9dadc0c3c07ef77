/*
 * Checks the parameter names and values each request produces, in order, with the version always
 * last.
 */
package com.cm55.gs.lic.request;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RequestParamsTest {

  private static List<String> entries(RequestParams params) {
    List<String> list = new ArrayList<>();
    for (RequestParams.Param p: params.getEntries()) list.add(p.toString());
    return list;
  }

  @Test
  void requestsGiveParametersInOrder() {
    assertEquals(List.of("request=update", "version=1.40.13"), entries(new RequestParams.UpdateRequest()));
    // toString gives name=value with the value exactly as given, so spaces and & are not encoded.
    assertEquals(List.of("request=license", "productId=GS-0001 A&B", "updateNo=12", "version=1.40.13"),
      entries(new RequestParams.LicenseRequest("GS-0001 A&B", 12)));
  }
}
