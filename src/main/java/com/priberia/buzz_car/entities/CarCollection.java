package com.priberia.buzz_car.entities;

import java.io.Serializable;

/**
 * Declares no fields; serves only as a Serializable type.
 */
public class CarCollection implements Serializable { }
