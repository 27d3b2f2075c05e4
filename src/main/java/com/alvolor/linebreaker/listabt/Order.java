package com.alvolor.linebreaker.listabt;

/**
 * One row of the device lists: the name and the address of a Bluetooth device.
 */
public class Order {
	private String name;
	private String address;

	public Order(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
