// Stand-in for the network SDK's marker of data objects mapped from or to JSON.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
