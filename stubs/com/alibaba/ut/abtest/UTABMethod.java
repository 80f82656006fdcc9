// Stand-in for the A/B SDK's data delivery modes.
package com.alibaba.ut.abtest;

public enum UTABMethod {
    Push,
    Pull
}
