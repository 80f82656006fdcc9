// Stand-in for the network SDK's marker for data objects that requests and responses carry.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
