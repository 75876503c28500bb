/* sample application script, loaded by index.jsp */
var sampleApp = { name: 'VestWeb sample' };
