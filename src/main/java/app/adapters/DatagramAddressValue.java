/*
 * ValueFunction that yields the InetAddress fixed at construction, after passing it to
 * AsyncServer._lambda$createDatagram$6; every getValue call returns that same address.
 */
package app.adapters;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.ValueFunction;

import java.net.InetAddress;

public final class DatagramAddressValue implements ValueFunction {

  public final InetAddress address;

  public DatagramAddressValue(InetAddress address) {
    this.address = address;
  }

  @Override
  public final Object getValue() throws Exception {
    InetAddress address = this.address;
    AsyncServer._lambda$createDatagram$6(address);
    return address;
  }
}
