// Stand-in for the security guard SDK: a component interface the app asks the manager for.
package com.alibaba.wireless.security.open.middletier.fc;

public interface IFCComponent {
}
